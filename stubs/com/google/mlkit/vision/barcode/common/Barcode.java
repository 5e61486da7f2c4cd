package com.google.mlkit.vision.barcode.common;

import android.graphics.Rect;

import java.util.List;

/**
 * Stand-in for ML Kit's Barcode (com.google.mlkit:barcode-scanning-common), left out of the build
 * with the native detector that fills it. The stand-in BarcodeScanner fills it from what ZXing
 * decodes, with ML Kit's format and value-type numbers. Only the members the app calls; the
 * constructors take the values the stand-in scanner has.
 */
public class Barcode {
    public static final int FORMAT_UNKNOWN = -1;
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_CODABAR = 8;
    public static final int FORMAT_DATA_MATRIX = 16;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_EAN_8 = 64;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_UPC_A = 512;
    public static final int FORMAT_UPC_E = 1024;
    public static final int FORMAT_PDF417 = 2048;
    public static final int FORMAT_AZTEC = 4096;

    public static final int TYPE_CONTACT_INFO = 1;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_ISBN = 3;
    public static final int TYPE_PHONE = 4;
    public static final int TYPE_PRODUCT = 5;
    public static final int TYPE_SMS = 6;
    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;
    public static final int TYPE_WIFI = 9;
    public static final int TYPE_GEO = 10;
    public static final int TYPE_CALENDAR_EVENT = 11;

    private final int format;
    private final int valueType;
    private final String rawValue;
    private final byte[] rawBytes;
    private final Rect boundingBox;
    private final Object section;

    /**
     * section is the structured content that matches valueType (UrlBookmark, WiFi, Email, Phone,
     * Sms, GeoPoint, ContactInfo or CalendarEvent), or null for text, ISBN and product codes.
     */
    public Barcode(int format, int valueType, String rawValue, byte[] rawBytes, Rect boundingBox,
            Object section) {
        this.format = format;
        this.valueType = valueType;
        this.rawValue = rawValue;
        this.rawBytes = rawBytes;
        this.boundingBox = boundingBox;
        this.section = section;
    }

    public int getFormat() {
        return format;
    }

    public int getValueType() {
        return valueType;
    }

    public String getRawValue() {
        return rawValue;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    /** The code's box in the upright image, or null when the decoder gave no points. */
    public Rect getBoundingBox() {
        return boundingBox;
    }

    public UrlBookmark getUrl() {
        return section instanceof UrlBookmark ? (UrlBookmark) section : null;
    }

    public WiFi getWifi() {
        return section instanceof WiFi ? (WiFi) section : null;
    }

    public Sms getSms() {
        return section instanceof Sms ? (Sms) section : null;
    }

    public GeoPoint getGeoPoint() {
        return section instanceof GeoPoint ? (GeoPoint) section : null;
    }

    public ContactInfo getContactInfo() {
        return section instanceof ContactInfo ? (ContactInfo) section : null;
    }

    public Email getEmail() {
        return section instanceof Email ? (Email) section : null;
    }

    public Phone getPhone() {
        return section instanceof Phone ? (Phone) section : null;
    }

    /** ZXing has no driver's licence parser, so there is never one. */
    public DriverLicense getDriverLicense() {
        return null;
    }

    public CalendarEvent getCalendarEvent() {
        return section instanceof CalendarEvent ? (CalendarEvent) section : null;
    }

    public static class UrlBookmark {
        private final String url;

        public UrlBookmark(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class WiFi {
        private final String ssid;
        private final String password;

        public WiFi(String ssid, String password) {
            this.ssid = ssid;
            this.password = password;
        }

        public String getSsid() {
            return ssid;
        }

        public String getPassword() {
            return password;
        }
    }

    public static class Sms {
        private final String message;
        private final String phoneNumber;

        public Sms(String message, String phoneNumber) {
            this.message = message;
            this.phoneNumber = phoneNumber;
        }

        public String getMessage() {
            return message;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }

    /** A location code; the app reads no member of it. */
    public static class GeoPoint {
    }

    /** The app reads no member of it. */
    public static class DriverLicense {
    }

    /** type: 0 unknown, 1 work, 2 home, 3 fax, 4 mobile. */
    public static class Phone {
        public static final int TYPE_UNKNOWN = 0;
        public static final int TYPE_WORK = 1;
        public static final int TYPE_HOME = 2;
        public static final int TYPE_FAX = 3;
        public static final int TYPE_MOBILE = 4;

        private final String number;
        private final int type;

        public Phone(String number, int type) {
            this.number = number;
            this.type = type;
        }

        public String getNumber() {
            return number;
        }

        public int getType() {
            return type;
        }
    }

    /** type: 0 unknown, 1 work, 2 home. */
    public static class Email {
        public static final int TYPE_UNKNOWN = 0;
        public static final int TYPE_WORK = 1;
        public static final int TYPE_HOME = 2;

        private final int type;
        private final String address;
        private final String subject;
        private final String body;

        public Email(int type, String address, String subject, String body) {
            this.type = type;
            this.address = address;
            this.subject = subject;
            this.body = body;
        }

        public int getType() {
            return type;
        }

        public String getAddress() {
            return address;
        }

        public String getSubject() {
            return subject;
        }

        public String getBody() {
            return body;
        }
    }

    /** type: 0 unknown, 1 work, 2 home. */
    public static class Address {
        public static final int TYPE_UNKNOWN = 0;
        public static final int TYPE_WORK = 1;
        public static final int TYPE_HOME = 2;

        private final int type;
        private final String[] addressLines;

        public Address(int type, String[] addressLines) {
            this.type = type;
            this.addressLines = addressLines;
        }

        public int getType() {
            return type;
        }

        public String[] getAddressLines() {
            return addressLines;
        }
    }

    public static class PersonName {
        private final String formattedName;
        private final String prefix;
        private final String first;
        private final String last;

        public PersonName(String formattedName, String prefix, String first, String last) {
            this.formattedName = formattedName;
            this.prefix = prefix;
            this.first = first;
            this.last = last;
        }

        public String getFormattedName() {
            return formattedName;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getFirst() {
            return first;
        }

        public String getLast() {
            return last;
        }
    }

    public static class ContactInfo {
        private final PersonName name;
        private final String organization;
        private final String title;
        private final List<Phone> phones;
        private final List<Email> emails;
        private final List<String> urls;
        private final List<Address> addresses;

        public ContactInfo(PersonName name, String organization, String title, List<Phone> phones,
                List<Email> emails, List<String> urls, List<Address> addresses) {
            this.name = name;
            this.organization = organization;
            this.title = title;
            this.phones = phones;
            this.emails = emails;
            this.urls = urls;
            this.addresses = addresses;
        }

        public PersonName getName() {
            return name;
        }

        public String getOrganization() {
            return organization;
        }

        public String getTitle() {
            return title;
        }

        public List<Phone> getPhones() {
            return phones;
        }

        public List<Email> getEmails() {
            return emails;
        }

        public List<String> getUrls() {
            return urls;
        }

        public List<Address> getAddresses() {
            return addresses;
        }
    }

    /** month runs from 1 to 12, as in ML Kit. */
    public static class CalendarDateTime {
        private final int year;
        private final int month;
        private final int day;
        private final int hours;
        private final int minutes;
        private final int seconds;

        public CalendarDateTime(int year, int month, int day, int hours, int minutes, int seconds) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        public int getHours() {
            return hours;
        }

        public int getMinutes() {
            return minutes;
        }

        public int getSeconds() {
            return seconds;
        }
    }

    public static class CalendarEvent {
        private final String summary;
        private final String description;
        private final String location;
        private final String organizer;
        private final CalendarDateTime start;
        private final CalendarDateTime end;

        public CalendarEvent(String summary, String description, String location, String organizer,
                CalendarDateTime start, CalendarDateTime end) {
            this.summary = summary;
            this.description = description;
            this.location = location;
            this.organizer = organizer;
            this.start = start;
            this.end = end;
        }

        public String getSummary() {
            return summary;
        }

        public String getDescription() {
            return description;
        }

        public String getLocation() {
            return location;
        }

        public String getOrganizer() {
            return organizer;
        }

        public CalendarDateTime getStart() {
            return start;
        }

        public CalendarDateTime getEnd() {
            return end;
        }
    }
}
