/*
 * Decides whether the leaf certificate of a TLS session covers a host. IP literals must equal an
 * IP-address subject alternative name, ignoring case. Other hosts are lowercased and matched
 * against each DNS alternative name, where a pattern may carry one leading wildcard label.
 * getAltNames reads the alternative names by filtering the certificate's entries on their type
 * tag, and the subject common name is never consulted.
 */
package certificates;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import httputil.Patterns;

public final class HostnameChecker implements HostnameVerifier {
    public static final HostnameChecker INSTANCE = new HostnameChecker();

    private static final int SUBJECT_ALT_DNS_NAME = 2;
    private static final int SUBJECT_ALT_IP_ADDRESS = 7;

    /**
     * Returns the IP-address names first, then the DNS names, in a list sized exactly for both.
     */
    public static ArrayList getSubjectNames(X509Certificate certificate) {
        List<String> ipAddresses = getAltNames(certificate, SUBJECT_ALT_IP_ADDRESS);
        List<String> dnsNames = getAltNames(certificate, SUBJECT_ALT_DNS_NAME);
        ArrayList result = new ArrayList(ipAddresses.size() + dnsNames.size());
        result.addAll(ipAddresses);
        result.addAll(dnsNames);
        return result;
    }

    public static List<String> getAltNames(X509Certificate certificate, int type) {
        List result = new ArrayList();

        try {
            // Each entry is a two-element list holding an Integer tag and a value, and for tags 2
            // and 7 the value is a String. null means the certificate has no alternative-names
            // extension.
            Collection<?> altNames = certificate.getSubjectAlternativeNames();
            if(altNames == null) {
                return Collections.emptyList();
            }

            Iterator iterator = altNames.iterator();

            // Entries that are null or shorter than two elements are skipped, and the method
            // returns only when the iterator is exhausted.
            while(true) {
                List entry;
                do {
                    do {
                        if(!iterator.hasNext()) {
                            return result;
                        }

                        Object next = iterator.next();
                        entry = (List)next;
                    } while(entry == null);
                } while(entry.size() < 2);

                Integer altNameType = (Integer)entry.get(0);
                if(altNameType != null && altNameType == type) {
                    String altName = (String)entry.get(1);
                    if(altName != null) {
                        result.add(altName);
                    }
                }
            }
        } catch (CertificateParsingException e) {
            // A certificate whose extension cannot be parsed yields no names, so it matches no
            // host.
            return Collections.emptyList();
        }
    }

    public static boolean matchesCertificate(String hostname, X509Certificate certificate) {
        if(Patterns.IP_ADDRESS.matcher(hostname).matches()) {
            List<String> subjectAltNames = getAltNames(certificate, SUBJECT_ALT_IP_ADDRESS);
            int subjectAltNamesSize = subjectAltNames.size();

            for(int i = 0; i < subjectAltNamesSize; ++i) {
                if(hostname.equalsIgnoreCase(subjectAltNames.get(i)))
                    return true;
            }
        } else {
            // Only the host is lowercased here; verifyHostname lowercases the pattern, so this
            // path ignores case on both sides.
            hostname = hostname.toLowerCase(Locale.US);
            List<String> subjectAltNames = getAltNames(certificate, SUBJECT_ALT_DNS_NAME);
            Iterator result = subjectAltNames.iterator();

            while(result.hasNext()) {
                String altName = (String)result.next();
                if(verifyHostname(hostname, altName)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean verifyHostname(String hostname, String pattern) {
        // An empty host or pattern, a leading dot, or a trailing double dot rejects at once. Both
        // sides then get one trailing dot, so "example.com" and "example.com." compare equal.
        if((hostname != null)
                && (hostname.length() != 0)
                && !hostname.startsWith(".")
                && !hostname.endsWith("..")) {
            // check host
            String normalizedHost = hostname;
            if(!hostname.endsWith(".")) {
                normalizedHost = hostname + '.';
            }

            if((pattern != null)
                    && (pattern.length() != 0)
                    && !pattern.startsWith(".")
                    && !pattern.endsWith("..")) {

                String normalizedPattern = pattern;
                if(!pattern.endsWith(".")) {
                    normalizedPattern = pattern + '.';
                }

                normalizedPattern = normalizedPattern.toLowerCase(Locale.US);
                // A wildcard is accepted only as the whole first label: a "*." prefix with no
                // other star, and not a bare "*.". The host must also be at least as long as the
                // pattern.
                if(!normalizedPattern.contains("*")) {
                    return normalizedHost.equals(normalizedPattern);
                } else if(normalizedPattern.startsWith("*.")
                        && normalizedPattern.indexOf('*', 1) == -1
                        && normalizedHost.length() >= normalizedPattern.length()
                        && !"*.".equals(normalizedPattern)) {
                    String peerName = normalizedPattern.substring(1);
                    if(!normalizedHost.endsWith(peerName)) {
                        return false;
                    } else {
                        int wildcardIndex = normalizedHost.length() - peerName.length();
                        return wildcardIndex <= 0 || normalizedHost.lastIndexOf('.', wildcardIndex - 1) == -1;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        try {
            Certificate[] certificates = session.getPeerCertificates();
            // The first peer certificate is taken as the leaf. Any SSLException, including an
            // unverified peer, means no match.
            X509Certificate leaf = (X509Certificate)certificates[0];
            return matchesCertificate(hostname, leaf);
        } catch(SSLException e) {
            return false;
        }
    }
}
