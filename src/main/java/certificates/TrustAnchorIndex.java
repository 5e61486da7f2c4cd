/*
 * Indexes trusted certificates by subject principal. findIssuer looks up a certificate's issuer by
 * name, then confirms it by signature, returning the first indexed certificate whose public key
 * verifies it. Several anchors may share one subject and are kept in insertion order. Equality and
 * hash compare the whole index.
 */
package certificates;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class TrustAnchorIndex implements TrustAnchorLookup {
    /**
     * Maps each X500Principal to a LinkedHashSet of certificates with that subject, so an equal
     * certificate added twice is stored once.
     */
    public final LinkedHashMap certsByPrincipal = new LinkedHashMap();

    public TrustAnchorIndex(X509Certificate... trustAnchors) {
        for(X509Certificate certificate : trustAnchors) {
            addCertificateToIndex(certificate);
        }
    }

    // indexes the certificate under its subject
    private X509Certificate addCertificateToIndex(X509Certificate caCert) {
        X500Principal certificate = caCert.getSubjectX500Principal();
        Set<X509Certificate> certificatesForPrincipal = (Set<X509Certificate>) this.certsByPrincipal.get(certificate);
        if(certificatesForPrincipal == null) {
            certificatesForPrincipal = new LinkedHashSet(1);
            this.certsByPrincipal.put(certificate, certificatesForPrincipal);
        }

        certificatesForPrincipal.add(caCert);

        return caCert;
    }

    @Override
    public final X509Certificate findIssuer(X509Certificate cert) {
        X500Principal issuer = cert.getIssuerX500Principal();
        Set<X509Certificate> certificates = (Set<X509Certificate>)this.certsByPrincipal.get(issuer);

        if(certificates == null) {
            return null;
        } else {
            // Tries the same-named certificates in insertion order. Any exception from verify, not
            // only a signature failure, moves on to the next one, and null means none verified.
            for(X509Certificate certificate : certificates) {
                PublicKey ceritificatePublicKey = certificate.getPublicKey();

                try {
                    cert.verify(ceritificatePublicKey);
                    return certificate;
                } catch(Exception e) {
                    // not signed by this certificate
                }
            }

            return null;
        }
    }

    @Override
    public final boolean equals(Object other) {
        return other == this || other instanceof TrustAnchorIndex && ((TrustAnchorIndex)other).certsByPrincipal.equals(this.certsByPrincipal);
    }

    @Override
    public final int hashCode() {
        return this.certsByPrincipal.hashCode();
    }
}
