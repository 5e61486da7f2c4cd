/*
 * Rebuilds a verified certificate path from a server's chain, starting at the first certificate.
 * At each step it asks the TrustAnchorLookup for an anchor that signed the current tail. Only when
 * no anchor did, it takes the signer from the remaining presented certificates. The path grows by
 * one certificate per step and ends at a self-signed anchor, at a dead end after an anchor was
 * seen, or with SSLPeerUnverifiedException. Equality and hash follow the lookup alone.
 */
package certificates;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Builds a trusted chain from the certificates presented by a server, following
 * issuers until a self-signed trust anchor is reached.
 */
public final class CertificateChainCleaner extends CertificateCleaner {
    public final TrustAnchorLookup trustAnchors;

    public CertificateChainCleaner(TrustAnchorLookup trustAnchors) {
        this.trustAnchors = trustAnchors;
    }

    @Override
    public final List clean(String hostname, List chain) throws SSLPeerUnverifiedException {
        // The chain must hold at least one certificate, because removeFirst throws on an empty
        // deque. The deque is a copy, so removals never touch the caller's list.
        Deque<Certificate> queue = new ArrayDeque<>(chain);
        List<X509Certificate> result = new ArrayList();
        result.add((X509Certificate) queue.removeFirst());
        boolean foundTrustedCertificate = false;

        // Nine steps cap the path. For a chain [leaf, intermediate] with a self-signed root
        // anchor, step one takes the intermediate from the queue, and step two adds the root and
        // returns three certificates.
        for(int attempt = 0; attempt < 9; ++attempt) {
            X509Certificate toVerify = (X509Certificate)result.get(result.size() - 1);
            X509Certificate trustedCert = trustAnchors.findIssuer(toVerify);
            if (trustedCert != null) {
                // Skips the anchor only when the leaf is that very anchor, so a lone trusted leaf
                // is not listed twice.
                if (result.size() > 1 || !toVerify.equals(trustedCert)) {
                    result.add(trustedCert);
                }

                if (isSelfSigned(trustedCert)) {
                    return result;
                }

                // An anchor that is not self-signed becomes the next tail, and the loop keeps
                // climbing toward a root.
                foundTrustedCertificate = true;
            } else {
                Iterator candidates = queue.iterator();
                boolean signerFound = false;

                while(candidates.hasNext()) {
                    Certificate candidate = (Certificate)candidates.next();
                    X509Certificate candidateAsCert = (X509Certificate)candidate;

                    // the candidate's public key must verify the current certificate
                    if (signedBy(toVerify, candidateAsCert)) {
                        // Removing the signer keeps it from being matched again on a later step.
                        candidates.remove();
                        result.add(candidateAsCert);
                        signerFound = true;
                        break;
                    }
                }

                if (signerFound) {
                    continue;
                }

                // Here neither an anchor nor a presented certificate signed the tail, so the path
                // is accepted only if an earlier step reached an anchor.
                if (!foundTrustedCertificate) {
                    throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
                }

                return result;
            }
        }

        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    /**
     * True when from names signer as its issuer and verifies with signer's public key; any
     * GeneralSecurityException from verify counts as not signed.
     */
    private static boolean signedBy(X509Certificate from, X509Certificate signer) {
        if (from.getIssuerDN().equals(signer.getSubjectDN())) {
            try {
                PublicKey signerPublicKey = signer.getPublicKey();
                from.verify(signerPublicKey);
                return true;
            } catch (GeneralSecurityException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    private static boolean isSelfSigned(X509Certificate cert) {
        if (cert.getIssuerDN().equals(cert.getSubjectDN())) {
            try {
                PublicKey key = cert.getPublicKey();
                cert.verify(key);
                return true;
            } catch (GeneralSecurityException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public final boolean equals(Object other) {
        return other == this || other instanceof CertificateChainCleaner && ((CertificateChainCleaner)other).trustAnchors.equals(this.trustAnchors);
    }

    @Override
    public final int hashCode() {
        return this.trustAnchors.hashCode();
    }
}
