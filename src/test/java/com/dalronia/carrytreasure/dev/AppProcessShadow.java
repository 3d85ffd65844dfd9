package com.dalronia.carrytreasure.dev;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * The host's part of the app's process (named in robolectric.properties). On a device the app's
 * main process carries the package name, and AppApplication reads /proc/PID/cmdline to set itself
 * up only there. Under Robolectric the app runs inside the JVM's process, so Process.myPid()
 * reports an idle child process started under that name instead (started once, ended with the JVM).
 */
@Implements(android.os.Process.class)
public class AppProcessShadow extends ShadowProcess {
    private static final String NAME = "com.dalronia.saleshelper";
    private static int pid;

    @Implementation
    protected static synchronized int myPid() {
        if (pid == 0) {
            try {
                java.lang.Process child = new ProcessBuilder("bash", "-c", "exec -a " + NAME + " cat").start();
                Runtime.getRuntime().addShutdownHook(new Thread(child::destroy));
                String cmdline = "";
                for (int i = 0; i < 200 && !cmdline.equals(NAME + "\0"); i++) {
                    Thread.sleep(10);
                    cmdline = new String(Files.readAllBytes(Paths.get("/proc/" + child.pid() + "/cmdline")), StandardCharsets.UTF_8);
                }
                pid = (int) child.pid();
            } catch (Exception e) {
                throw new IllegalStateException("cannot start the app's process", e);
            }
        }
        return pid;
    }
}
