// Stand-in of the host platform: conversion metadata (table ids, link sets).
package kd.bos.servicehelper.botp;

import kd.bos.entity.LinkSetElement;
import kd.bos.entity.botp.runtime.TableDefine;

public class ConvertMetaServiceHelper {

    public static TableDefine loadTableDefine(String entityNumber, String tableEntity) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static LinkSetElement loadLinkSet(String entityNumber) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
