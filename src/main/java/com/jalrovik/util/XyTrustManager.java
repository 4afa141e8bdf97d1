/*
 * Builds TLS socket factories and trust managers from certificates bundled as assets and from the
 * system default trust store. init puts two asset certificates into a key store behind the shared
 * SSLContext of getSocketFactory. It puts a third into a white list used by
 * createWhiteListTrustManager, whose trust manager accepts a server chain linked to a white-listed
 * certificate and otherwise defers to the system default. The trust-all variants are built per
 * call and use neither the key store nor the white list, and the two flags are only stored and
 * read back.
 */
package com.jalrovik.util;

import android.content.Context;
import android.log.L;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class XyTrustManager {
    private static final String TAG = "XY509TrustManager";

    private Context appContext;
    private SSLContext sslContext;
    private X509TrustManager defaultTrustManager;
    private List<X509Certificate> whiteList;
    private boolean verifyHostname;
    private boolean trustWhiteList;

    /**
     * init must run before getSocketFactory returns a factory or the white list holds entries.
     */
    public static XyTrustManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The default trust manager stays null on a GeneralSecurityException; an IllegalStateException
     * about the manager list is not caught here.
     */
    private XyTrustManager() {
        defaultTrustManager = loadDefaultTrustManager();
        whiteList = new ArrayList<>();
    }

    /**
     * appContext is set before the try, so after a failed init sslContext stays null and later
     * calls return early without retrying.
     */
    public void init(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // load trust root
            String storeType = KeyStore.getDefaultType();
            L.i(TAG, "storeType : " + storeType);
            KeyStore keyStore = KeyStore.getInstance(storeType);
            // Loading with null creates an empty store, so the factory below trusts only the asset
            // entries added next, not the system CAs; an asset that fails to load is skipped.
            keyStore.load(null);

            Certificate xyCert = loadCertificate("jalrovik.pem");
            if (xyCert != null) {
                keyStore.setCertificateEntry("jalrovik", xyCert);
            }

            Certificate thirdCert = loadCertificate("third.crt");
            if (thirdCert != null) {
                keyStore.setCertificateEntry("third", thirdCert);
            }

            // This certificate goes to the white list, not the key store; the cast relies on the
            // X.509 factory returning an X509Certificate.
            X509Certificate cfcaCert = (X509Certificate) loadCertificate("cfca-chain.pem");
            if (cfcaCert != null) {
                L.i(TAG, "whiteList, subject : " + cfcaCert.getSubjectDN().getName()
                        + ", issuer : " + cfcaCert.getIssuerDN().getName()
                        + ", start : " + cfcaCert.getNotBefore()
                        + ", end : " + cfcaCert.getNotAfter()
                        + ", serialNo : " + cfcaCert.getSerialNumber());
                whiteList.add(cfcaCert);
            }

            String kmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory kmf = TrustManagerFactory.getInstance(kmfAlgorithm);
            kmf.init(keyStore);
            TrustManager[] tms = kmf.getTrustManagers();

            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tms, null);
        } catch (Exception e) {
            L.i(TAG, "init failure : " + e.getMessage());
        }
    }

    /**
     * Needs appContext already set; any failure is logged and returns null.
     */
    private Certificate loadCertificate(String assertName) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream inputStream = appContext.getAssets().open(assertName);
            Certificate certificate = cf.generateCertificate(inputStream);
            inputStream.close();
            return certificate;
        } catch (Exception e) {
            L.i(TAG, "loadCertificate : " + assertName + ", failed : " + e.getMessage());
        }
        return null;
    }

    private X509TrustManager loadDefaultTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null key store selects the platform default CA store, from which exactly one
            // X509TrustManager is expected.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (GeneralSecurityException e) {
            L.i(TAG, e.getMessage());
        }
        return null;
    }

    public boolean getVerifyHostname() {
        return verifyHostname;
    }

    public boolean getTrustWhiteList() {
        return trustWhiteList;
    }

    public void setVerifyHostname(boolean verifyHostname) {
        this.verifyHostname = verifyHostname;
    }

    public void setTrustWhiteList(boolean trustWhiteList) {
        this.trustWhiteList = trustWhiteList;
    }

    public SSLSocketFactory getSocketFactory() {
        if (sslContext != null) {
            return sslContext.getSocketFactory();
        }
        return null;
    }

    /**
     * Creates a new SSLContext on each call and returns null if setup throws.
     */
    public SSLSocketFactory createWhiteListSocketFactory() {
        SSLSocketFactory socketFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            X509TrustManager trustManager = createWhiteListTrustManager();
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            L.i(TAG, "getTrustPlusFactory failed : " + e.getMessage());
        }
        return socketFactory;
    }

    /**
     * Trusts a chain holding a certificate signed by one of the white list (cfca-chain.pem), else
     * what the system trusts.
     */
    public X509TrustManager createWhiteListTrustManager() {
        return new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                    defaultTrustManager.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                    // Each white-list entry is tried in turn, and an empty list goes straight to
                    // the system check.
                    for (X509Certificate cert : whiteList) {
                        try {
                            // Walks from the leaf upward. Each certificate must be within its
                            // validity period, and an intermediate without a CA basic constraint
                            // (-1) ends the walk for this entry. A certificate whose issuer name
                            // equals the entry's subject is verified with the entry's key, and the
                            // chain is accepted; any other certificate must be signed by the next
                            // one. For [leaf, intermediate] issued under the entry, the leaf is
                            // verified by the intermediate, then the intermediate by the entry,
                            // and the method returns.
                            for (int i = 0; i < chain.length; i++) {
                                chain[i].checkValidity();
                                if (i > 0 && chain[i].getBasicConstraints() < 0) {
                                    break;
                                }
                                if (chain[i].getIssuerDN().equals(cert.getSubjectDN())) {
                                    chain[i].verify(cert.getPublicKey());
                                    return;
                                }
                                if (i + 1 < chain.length) {
                                    chain[i].verify(chain[i + 1].getPublicKey());
                                }
                            }
                        } catch (Exception e) {
                            // A failed validity or signature check gives up on this entry, and the
                            // next one is tried.
                            L.i(TAG, "checkServerTrusted failed : " + e.getMessage());
                        }
                    }
                    // Reached when no entry accepted the chain, including an empty chain; the
                    // system manager then accepts it or throws CertificateException.
                    defaultTrustManager.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultTrustManager.getAcceptedIssuers();
                }
            };
    }

    /**
     * Returns null if setup throws, with nothing logged.
     */
    public SSLSocketFactory createTrustAllSocketFactory() {
        SSLSocketFactory socketFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            X509TrustManager trustManager = createTrustAllTrustManager();
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {

        }
        return socketFactory;
    }

    /**
     * Client chains are all accepted and no issuers are listed, while server chains still go
     * through the system default check.
     */
    public X509TrustManager createTrustAllTrustManager() {
        return new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    defaultTrustManager.checkServerTrusted(chain, authType);

                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
    }

    public HostnameVerifier createTrustAllHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                // Every host name is accepted for every session.
                return true;
            }
        };
    }

    /**
     * Class initialization runs once, on the first getInstance call, and creates the single
     * instance.
     */
    private static class InstanceHolder {
        private static final XyTrustManager INSTANCE = new XyTrustManager();
    }
}
