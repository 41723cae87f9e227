/*
 * Entry point: it reads a command and an input file, loads the shared host state, dispatches the
 * command to the matching example class and prints one pretty-printed JSON report. Once loading
 * succeeds, the report holds the command first, then whatever the example added, an error when a
 * RuntimeException escaped, and the whole store last. Null values are written out rather than
 * dropped.
 */
package example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * The example: plays the host for one job. Usage: {@code example/run COMMAND INPUT.json}.
 * It fills the stand-in from the input, creates the plug-in, calls what the host calls, and prints one JSON report:
 * what the call returned or threw, what the view recorded, and the store afterwards.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        // With the wrong number of arguments, the program exits with status 2 before reading
        // anything.
        if (args.length != 2) {
            System.err.println("usage: example/run COMMAND INPUT.json   (commands: see README.md)");
            System.exit(2);
        }
        String command = args[0];
        // OrderedField keeps the file's key order, so loops over the store, fields and settings
        // follow the input as written.
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Path.of(args[1])), StandardCharsets.UTF_8),
                Feature.OrderedField);
        JSONObject report = new JSONObject(true);
        report.put("command", command);
        // Loading sits outside the try, so a failure here ends the program with a stack trace and
        // no report.
        Host.load(input);
        try {
            run(command, input, report);
        } catch (RuntimeException e) {
            report.put("error", e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        // The store is read even after a failed run, so any records written before the failure
        // still appear.
        report.put("store", Host.store());
        System.out.println(JSON.toJSONString(report, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue));
    }

    static void run(String command, JSONObject input, JSONObject report) {
        // Commands that share an example class fall through to one call, and that class tells them
        // apart by the command string.
        switch (command) {
            case "list-columns":
            case "list-filter":
                ListExample.run(command, input, report);
                break;
            case "voucher-view":
            case "voucher-form":
            case "voucher-operation":
                VoucherExample.run(command, input, report);
                break;
            case "audit-msg":
            case "countersign-msg":
            case "opinion-click":
                ApprovalExample.run(command, input, report);
                break;
            case "attachment-open":
            case "attachment-click":
            case "attachment-upload":
            case "attachment-copy":
                AttachmentExample.run(command, input, report);
                break;
            case "sign-in":
                SignInExample.run(command, input, report);
                break;
            case "bill-push":
            case "bill-relation":
                PushExample.run(command, input, report);
                break;
            case "utils":
                UtilsExample.run(command, input, report);
                break;
            case "home-page":
                HomePageExample.run(command, input, report);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + command + " (see README.md)");
        }
    }
}
