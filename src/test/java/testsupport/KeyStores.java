/*
 * Makes RSA key pairs for certificate tests by running the current JDK's keytool as a child
 * process: create writes a PKCS12 store into a fresh temp directory, with the pin used for both
 * store and key and a validity of two days, and exportCertificate makes such a store and exports
 * its certificate beside it.
 */
package testsupport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** PKCS12 key stores and certificates made with the JDK's keytool. */
public final class KeyStores {

    private KeyStores() {
    }

    public static File create(String subject, String pin) throws IOException, InterruptedException {
        File store = new File(Files.createTempDirectory("p12").toFile(), "cert.p12");
        keytool("-genkeypair", "-alias", "key", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", subject, "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", pin, "-keypass", pin);
        return store;
    }

    public static File exportCertificate(String subject, String pin) throws IOException, InterruptedException {
        File store = create(subject, pin);
        File cert = new File(store.getParentFile(), "cert.cer");
        keytool("-exportcert", "-alias", "key", "-keystore", store.getPath(), "-storepass", pin, "-file", cert.getPath());
        return cert;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        // Output and errors are merged and read to the end before waitFor, so a full pipe cannot
        // stall keytool; a non-zero exit becomes an IOException that carries that output.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }
}
