/*
 * Implements ProbeService: greet builds a repeated greeting, and relay passes
 * LocalServices.invokeThisService a fixed ServiceInput that names greet by its boxed-Integer
 * signature, with the caller's name and times given as the string "2".
 */
package ca.pelvirex.service;

import ca.pelvirex.java.resource.Publish;

import java.util.Arrays;
import java.util.List;

@Publish
public class ProbeServiceImpl implements ProbeService {

    public String greet(String name, int times) {
        // With name "bob" and times 2, "hello bob " repeated twice and trimmed gives "hello bob
        // hello bob". Times 0 gives an empty string.
        return ("hello " + name + " ").repeat(times).trim();
    }

    public Object relay(String name) throws Throwable {
        return LocalServices.invokeThisService(new ServiceInput() {
            public List<String> getParamNames() {
                return Arrays.asList("method", "name", "times");
            }

            public String getStringParam(String param, String defaultVal) {
                return param.equals("method") ? "greet(java.lang.String,java.lang.Integer)" : param.equals("name") ? name : "2";
            }
        });
    }

    public static void onStop(LocalServices services) {
        System.out.println("ProbeService stopped");
    }
}
