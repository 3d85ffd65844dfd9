/*
 * Hostname verifier that passes the host name and the first peer certificate to
 * CertificateChecker. It accepts the session only when that check raises no SSLException.
 */
package unnamed;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * CertificateHostnameVerifier
 * 用于验证服务端证书与主机名
 */
public class CertificateHostnameVerifier implements HostnameVerifier {

    @Override
    public final boolean verify(String s, SSLSession sslSession) {
        try {
            X509Certificate certificate = (X509Certificate) sslSession
                    .getPeerCertificates()[0];
            Log2.info("", "verify: certificate is : " + certificate.getSubjectDN().getName());
            // An SSLException thrown here or by getPeerCertificates jumps to the catch and rejects
            // the session; clearPending runs only after the check passes.
            CertificateChecker.checkCertificate(s, certificate, true);
            ConnectionHelper.clearPending();
            return true;
        } catch (SSLException e) {
            Log2.warn("", "SSLException : " + e.getMessage());
        }
        return false;
    }

}
