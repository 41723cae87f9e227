/*
 * Replays a script of static CBDUtils calls against one form, tree view and tree model, and
 * reports each call and the final state. For each entry, method picks the CBDUtils method by name
 * and by how many parameters the script must supply. The loop fills parameters whose exact type is
 * a host object, or TreeNode, from the host and takes the rest in order from "args" through arg.
 * Each call's failure is caught and recorded, so later calls still run on whatever earlier ones
 * changed. Afterwards the report gets the form's data, the tree, the updated node ids and the
 * view's report.
 */
package example;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.torvilix.cbd.common.util.CBDUtils;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.standin.FormView;
import kd.bos.standin.TreeModel;

/**
 * Runs the CBDUtils calls named in "calls", in order, as another plug-in would: the form's model and view,
 * the tree view and tree model (and root node) are passed where a call takes them; "args" give the other
 * parameters, a map or list parameter naming one of "maps" / "lists" (or given inline).
 */
final class UtilsExample {

    private UtilsExample() {
    }

    static void run(String command, JSONObject input, JSONObject report) {
        TreeView treeView = new TreeView("treeview");
        FormView view = Host.view(input.getJSONObject("form"), treeView);
        // Built recursively by node; with no "tree" the root is null, so TreeNode parameters get
        // null and the reported tree is null.
        ITreeModel treeModel = new TreeModel(input.containsKey("tree") ? node(null, input.getJSONObject("tree")) : null);
        JSONObject maps = input.containsKey("maps") ? input.getJSONObject("maps") : new JSONObject();
        // Mutates each named map in place: text values go through Host.value with their key, other
        // values stay as given.
        maps.values().forEach(m -> ((JSONObject) m).replaceAll((k, v) -> v instanceof String ? Host.value(k, v) : v));
        JSONObject lists = input.containsKey("lists") ? input.getJSONObject("lists") : new JSONObject();
        // Lookups use the exact declared parameter type, so a parameter declared as a concrete
        // class rather than one of these types is taken from "args" instead.
        Map<Class<?>, Object> host = Map.of(IDataModel.class, view.getModel(), IFormView.class, view,
                TreeView.class, treeView, ITreeModel.class, treeModel);
        JSONArray calls = new JSONArray();
        for (Object c : input.getJSONArray("calls")) {
            JSONObject call = (JSONObject) c;
            String name = call.getString("call");
            JSONArray args = call.containsKey("args") ? call.getJSONArray("args") : new JSONArray();
            JSONObject out = new JSONObject(true).fluentPut("call", name).fluentPut("args", args);
            try {
                Method method = method(name, args.size(), host.keySet());
                Object[] values = new Object[method.getParameterCount()];
                // a walks "args" apart from i because host parameters are interleaved: for
                // (IFormView, String, TreeNode) with args ["k"], i=0 gets the view, i=1 gets "k",
                // i=2 gets the root, and a ends at 1.
                int a = 0;
                for (int i = 0; i < values.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    values[i] = type == TreeNode.class ? treeModel.getRoot()
                            : host.containsKey(type) ? host.get(type) : arg(args.get(a++), type, maps, lists);
                }
                // The null target means only static methods can be invoked.
                Object answer = method.invoke(null, values);
                if (method.getReturnType() != void.class) {
                    out.put("answer", answer(answer));
                }
            } catch (InvocationTargetException e) {
                out.put("error", e.getCause().getClass().getSimpleName() + ": " + e.getCause().getMessage());
            } catch (ReflectiveOperationException | RuntimeException e) {
                out.put("error", e.getClass().getSimpleName() + ": " + e.getMessage());
            }
            calls.add(out);
        }
        report.put("calls", calls);
        report.put("form", Host.json(view.getModel().getDataEntity()));
        report.put("tree", tree(treeModel.getRoot()));
        List<String> updated = new ArrayList<>();
        // Ids of the nodes the tree view recorded as updated during all the calls.
        treeView.getUpdatedNodes().forEach(n -> updated.add(n.getId()));
        report.put("updatedNodes", updated);
        report.put("view", Host.report(view));
    }

    /** The public CBDUtils method of that name taking that many parameters besides the host's objects. */
    private static Method method(String name, int args, Set<Class<?>> host) {
        // getMethods also returns inherited public methods, and the JDK fixes no order for them;
        // the first match wins, so two methods with the same name and the same own count are not
        // told apart.
        for (Method m : CBDUtils.class.getMethods()) {
            // Counts only the parameters the script supplies: (IDataModel, String, Map) gives 2.
            long own = List.of(m.getParameterTypes()).stream().filter(t -> !host.contains(t) && t != TreeNode.class).count();
            if (m.getName().equals(name) && own == args) {
                return m;
            }
        }
        throw new IllegalArgumentException("no CBDUtils." + name + " taking " + args + " args");
    }

    /** An argument as the parameter's type: a map or list by its name in the input, a date from its text. */
    private static Object arg(Object v, Class<?> type, JSONObject maps, JSONObject lists) {
        // For a Map, List or List subtype, Set or Object[] parameter, text names an entry of
        // "maps" (for Map) or of "lists"; an unknown name yields null.
        if (v instanceof String && (type == Map.class || List.class.isAssignableFrom(type) || type == Set.class
                || type == Object[].class)) {
            v = type == Map.class ? maps.get(v) : lists.get(v);
        }
        // Null passes through, and fastjson's JSONObject and JSONArray already are a Map and a
        // List.
        if (v == null || type == Object.class || type == Map.class || type == List.class) {
            return v;
        }
        if (type == Set.class) {
            // Keeps insertion order and drops duplicates: ["a","b","a"] becomes [a, b].
            return new LinkedHashSet<>((List<?>) v);
        }
        if (type == Object[].class) {
            return ((List<?>) v).toArray();
        }
        if (type == CloseCallBack.class) {
            // The text becomes the action id; the plug-in name is null.
            return new CloseCallBack(null, v.toString());
        }
        // Dates go through Host.value with an empty key; anything else is cast by fastjson, e.g.
        // "12" for a Long parameter gives 12L.
        return type == java.util.Date.class ? Host.value("", v) : TypeUtils.cast(v, type, ParserConfig.getGlobalInstance());
    }

    /**
     * Reduces a FormShowParameter to form id, show type, custom params and close callback action
     * id (plus pk and status for a bill), a TreeNode to its JSON tree, and anything else through
     * Host.json.
     */
    private static Object answer(Object v) {
        if (v instanceof FormShowParameter) {
            FormShowParameter p = (FormShowParameter) v;
            JSONObject out = new JSONObject(true).fluentPut("formId", p.getFormId())
                    .fluentPut("showType", String.valueOf(p.getOpenStyle().getShowType()));
            if (p instanceof BillShowParameter) {
                out.fluentPut("pkId", ((BillShowParameter) p).getPkId())
                        .fluentPut("status", Host.json(((BillShowParameter) p).getStatus()));
            }
            return out.fluentPut("customParams", Host.json(p.getCustomParams()))
                    .fluentPut("closeCallBack", p.getCloseCallBack() == null ? null : p.getCloseCallBack().getActionId());
        }
        return v instanceof TreeNode ? tree((TreeNode) v) : Host.json(v);
    }

    /** A tree node from {"id", "text", "children": [...]}; the parent id comes from the nesting. */
    private static TreeNode node(String parentId, JSONObject json) {
        // The root gets a null parent id; each child gets its parent's id.
        TreeNode node = new TreeNode(parentId, json.getString("id"), json.getString("text"));
        if (json.containsKey("children")) {
            json.getJSONArray("children").forEach(c -> node.addChild(node(node.getId(), (JSONObject) c)));
        }
        return node;
    }

    private static JSONObject tree(TreeNode node) {
        if (node == null) {
            return null;
        }
        JSONObject out = new JSONObject(true).fluentPut("id", node.getId()).fluentPut("parentid", node.getParentid())
                .fluentPut("text", node.getText()).fluentPut("opened", node.isIsOpened());
        // Leaves get no "children" key, whether their list is null or empty.
        if (node.getChildren() != null && !node.getChildren().isEmpty()) {
            JSONArray children = new JSONArray();
            node.getChildren().forEach(c -> children.add(tree(c)));
            out.put("children", children);
        }
        return out;
    }
}
