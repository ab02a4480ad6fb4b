/*
 * Command-line client that calls one service method over HTTP. main parses a spec such as
 * a.b.Impl.doIt(x.Y) and pairs of -name value. It then builds a ServiceExec whose first form
 * parameter is exec, set to the method part. run posts all parameters to /svc/<class> and copies
 * the response body to standard output.
 */
package ca.pelvirex.service;

import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class ServiceExec {

    /**
     * Kept in insertion order, so exec is always the first form field, and user parameters follow
     * in command-line order.
     */
    private List<NVPair> params = new ArrayList<NVPair>();
    private String className;

    public ServiceExec(String className, String methodName) {
        this.className = className;
        addParam("exec", methodName);
    }

    public void run() throws IOException, ModuleException {
        NVPair[] pairs = new NVPair[params.size()];
        for (int i = 0; i < params.size(); i++) {
            pairs[i] = params.get(i);
        }

        // Host and port come from system properties and default to localhost and port 80; a port
        // that is not a number throws NumberFormatException.
        String host = System.getProperty("ServiceExec.host", "localhost");
        int port = Integer.parseInt(System.getProperty("ServiceExec.port", "80"));

        CookieModule.setCookiePolicyHandler(null);
        HTTPConnection conn = new HTTPConnection(host, port);
        // Posts the pairs as form fields to the path /svc/ followed by the class name.
        HTTPResponse res = conn.Post("/svc/" + className, pairs);
        byte[] data = res.getData();
        InputStream in = data == null ? null : new ByteArrayInputStream(data);
        // An empty or missing body prints <result/>, so a caller always sees some output.
        if (in != null && in.available() > 0) {
            copy(in, System.out);
        } else {
            System.out.println("<result/>");
        }
    }

    public void addParam(String name, String val) {
        params.add(new NVPair(name, val));
    }

    /**
     * Copies in chunks of 10240 bytes until read returns -1. It then closes both streams; here
     * that is System.out.
     */
    private static void copy(InputStream in, PrintStream out) throws IOException {
        byte[] buff = new byte[10240];
        int numRead = in.read(buff);
        while (numRead > -1) {
            out.write(buff, 0, numRead);
            out.flush();
            numRead = in.read(buff);
        }
        in.close();
        out.close();
    }

    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("Usage: " + ServiceExec.class.getName() + " some.pkg.to.ServiceImpl.someMethod" +
                "([some.pkg.SomeClass,...]) [-param1Name param1Value] ...");
            System.out.println("Calls a service method via the http client.");
            System.out.println("Provide the fully qualified method to be called, and the\n" +
                "parameters as they appear in the service declaration.\n" +
                "Returns the result of the call System.out.");
            System.out.println("Useful properties:\n" +
                "  ServiceExec.host: host for services\n" +
                "  ServiceExec.port: port for services\n");
            System.exit(-1);
        }
        int pos;
        String methodSpec = args[0];
        // For a.b.Impl.doIt(x.Y), the last ( is at index 13 and t is a.b.Impl.doIt. Its last dot
        // is at 8, so the class is a.b.Impl and the method part is doIt(x.Y), with the parameter
        // list kept.
        pos = methodSpec.lastIndexOf("(");
        if (pos == -1) {
            System.err.println("Expected ( in: " + methodSpec);
            System.exit(-1);
        }
        String t = methodSpec.substring(0, pos);
        pos = t.lastIndexOf(".");
        if (pos == -1) {
            System.err.println("Expected . before ( in: " + methodSpec);
            System.exit(-1);
        }
        String className = methodSpec.substring(0, pos);
        String methodName = methodSpec.substring(pos + 1);
        ServiceExec exec = new ServiceExec(className, methodName);
        // Steps by two, reading each name and its value. A name without a leading dash exits with
        // -2; a name with no value exits with -3.
        for (int i = 1; i < args.length; i++, i++) {
            if (!args[i].startsWith("-")) {
                System.err.println("Expected param name starting with - in: " + args[i]);
                System.exit(-2);
            }
            if (i + 1 == args.length) {
                System.err.println("Expected argument for: " + args[i]);
                System.exit(-3);
            }
            // The dash is removed, so -count 5 is sent as count=5.
            exec.addParam(args[i].substring(1), args[i + 1]);
        }
        try {
            exec.run();
        } catch (Exception e) {
            System.err.println("ERROR: " + e.getMessage());
            e.printStackTrace(System.err);
            System.exit(-1);
        }
        // Exit code 0 means success, and -1 means a usage error, a parse error or a failed call.
        System.exit(0);
    }

}
