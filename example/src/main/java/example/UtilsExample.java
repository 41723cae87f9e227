package example;

import com.alibaba.fastjson.JSONObject;

/** Placeholder: the commands of this area are written by its issue. */
final class UtilsExample {

    private UtilsExample() {
    }

    static void run(String command, JSONObject input, JSONObject report) {
        throw new UnsupportedOperationException("example: not yet");
    }
}
