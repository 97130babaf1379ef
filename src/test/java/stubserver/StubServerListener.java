package stubserver;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stub server (stubs/stubserver) once for the whole test JVM; surefire registers it.
 * The server runs in a JVM of its own: Robolectric puts Conscrypt first among this JVM's security
 * providers, and the JDK's https server then fails its handshakes. It ends when this JVM ends.
 */
public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        // Uses the same java binary and classpath as the test JVM, so the server's classes are
        // found. Output goes to the log named in the error below.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                StubServer.class.getName(), "--until-stdin-closes")
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        // Polls up to 100 times, 100 ms apart: about 10 s before giving up.
        for (int i = 0; i < 100; i++) {
            // A successful connect on 443 shows the server is listening. The socket is closed at
            // once.
            try (Socket ready = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stub server did not start, see target/stub-server.log");
    }
}
