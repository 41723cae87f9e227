/*
 * Copies each listed attachment onto a target bill, then registers all of them there. For every
 * map, the source attachment is found by its "uid". Its stored file is read through the attachment
 * file service and cached as a temporary download URL. That URL goes to saveTempToFileService
 * under the target entity's app, and the path it returns is written back into the map's "url".
 * After the loop, the same list, changed in place, is passed to AttachmentServiceHelper.upload in
 * a single call.
 */
package com.torvilix.att;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.id.ID;
import kd.bos.servicehelper.AttachmentDto;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.session.EncreptSessionUtils;

public class AttachmentUntil {
	
	/**
	 * Each map must carry "uid", "name" and a Timestamp "lastModified", and the maps are modified
	 * in place. An empty list skips the loop but still calls upload.
	 */
	public static void uploadTargetAttachments(String targetBillNo, Object targetPkid, String attachKey, List<Map<String, Object>> attachments) {
		Iterator<Map<String, Object>> attachIterator = attachments.iterator();
		while (attachIterator.hasNext()) {
			long genLongId = ID.genLongId();
			Map<String, Object> attachItem = attachIterator.next();
			DynamicObject obj = AttachmentServiceHelper.getAttCreatorByUID((String) attachItem.get("uid"));
			AttachmentDto attachmentDto = AttachmentServiceHelper.getAttachmentInfoByAttPk(obj.getPkValue());
			attachmentDto.setAttPk(genLongId);
			String resourcePath = attachmentDto.getResourcePath();
			TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
			FileService fs = FileServiceFactory.getAttachmentFileService();
			String tempUrl;
			// The stream is closed before the temp URL is used. An IOException is rethrown
			// unchecked, which leaves the method, so upload is not reached for any attachment in
			// the list.
			try (InputStream inputStream = fs.getInputStream(resourcePath)) {
				tempUrl = cache.saveAsUrl((String) attachItem.get("name"), inputStream, 7200);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			tempUrl = EncreptSessionUtils.encryptSession(tempUrl);
			String address = RequestContext.get().getClientFullContextPath();
			// Exactly one slash joins the context path and the relative temp URL, e.g. a context
			// path "/ierp" becomes "/ierp/" before tempUrl is appended.
			if (!address.endsWith("/"))
				address = new StringBuilder(String.valueOf(address)).append("/").toString();
			String fullTempUrl = new StringBuilder(String.valueOf(address)).append(tempUrl).toString();
			
			MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(targetBillNo);
			String appId = dataEntityType.getAppId();
			String name = (String) attachItem.get("name");
			String path = AttachmentServiceHelper.saveTempToFileService(fullTempUrl, 
					appId, targetBillNo, targetPkid, name);
			attachItem.put("url", path);
			Timestamp lastModified = (Timestamp) attachItem.get("lastModified");
			// The Timestamp is replaced by its epoch milliseconds as a long, so a missing value
			// fails here with a NullPointerException.
			attachItem.put("lastModified", lastModified.getTime());
			// Writing the value back leaves an existing description unchanged, and adds the key
			// with a null value when it was absent.
			Object description = attachItem.get("description");
			attachItem.put("description", description);
		} 
		AttachmentServiceHelper.upload(targetBillNo, targetPkid, attachKey, attachments);
	}

}
