/*
 * Each call seeks every format in FORMATS with ZXing's TRY_HARDER hint, since this stub takes no
 * scanner options, unlike ML Kit, whose BarcodeScannerOptions can limit the formats a scanner
 * looks for.
 */
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for ML Kit's BarcodeScanner (com.google.android.gms:play-services-mlkit-barcode-scanning),
 * whose detector is Android native code that cannot run under Robolectric. It hands the image's
 * luminance (the served InputImage's bitmap, or its camera frame's Y plane) on to ZXing, which
 * decodes for real, and gives each code found as a served Barcode, built from a BarcodeSource (the
 * way ML Kit builds it) with ML Kit's format and value-type numbers and the content ZXing's result
 * parser reads from the code's text. The work is done when process is called; the task it returns
 * is already complete, and its listeners run on the main thread as ML Kit's do. No code found gives
 * an empty list, as in ML Kit. Only the members the app calls.
 */
public class BarcodeScanner {
    private static final Map<BarcodeFormat, Integer> FORMATS = new EnumMap<>(BarcodeFormat.class);

    static {
        FORMATS.put(BarcodeFormat.CODE_128, Barcode.FORMAT_CODE_128);
        FORMATS.put(BarcodeFormat.CODE_39, Barcode.FORMAT_CODE_39);
        FORMATS.put(BarcodeFormat.CODE_93, Barcode.FORMAT_CODE_93);
        FORMATS.put(BarcodeFormat.CODABAR, Barcode.FORMAT_CODABAR);
        FORMATS.put(BarcodeFormat.DATA_MATRIX, Barcode.FORMAT_DATA_MATRIX);
        FORMATS.put(BarcodeFormat.EAN_13, Barcode.FORMAT_EAN_13);
        FORMATS.put(BarcodeFormat.EAN_8, Barcode.FORMAT_EAN_8);
        FORMATS.put(BarcodeFormat.ITF, Barcode.FORMAT_ITF);
        FORMATS.put(BarcodeFormat.QR_CODE, Barcode.FORMAT_QR_CODE);
        FORMATS.put(BarcodeFormat.UPC_A, Barcode.FORMAT_UPC_A);
        FORMATS.put(BarcodeFormat.UPC_E, Barcode.FORMAT_UPC_E);
        FORMATS.put(BarcodeFormat.PDF_417, Barcode.FORMAT_PDF417);
        FORMATS.put(BarcodeFormat.AZTEC, Barcode.FORMAT_AZTEC);
    }

    BarcodeScanner() {
    }

    public Task<List<Barcode>> process(InputImage image) {
        return Tasks.forResult(decode(image));
    }

    /** ZXing holds no native resources, so there is nothing to release. */
    public void close() {
    }

    private static List<Barcode> decode(InputImage image) {
        LuminanceSource source;
        // A bitmap's rotation is never read, so its corners stay in bitmap coordinates, where ML
        // Kit gives them in the upright image; only camera frames are turned here.
        int rotation = 0;
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            source = new RGBLuminanceSource(width, height, pixels);
        } else {
            Image frame = image.getMediaImage();
            rotation = image.getRotationDegrees();
            source = lumaOf(frame);
        }

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, new ArrayList<>(FORMATS.keySet()));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return new ArrayList<>();
        }

        List<Barcode> barcodes = new ArrayList<>();
        for (Result result : results) {
            barcodes.add(new Barcode(toSource(result, source.getWidth(), source.getHeight(), rotation),
                    image.getCoordinatesMatrix()));
        }
        return barcodes;
    }

    /** The Y plane of a YUV_420_888 frame, one byte a pixel. */
    private static LuminanceSource lumaOf(Image frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        Image.Plane plane = frame.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        byte[] luma = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                luma[y * width + x] = buffer.get(y * rowStride + x * pixelStride);
            }
        }
        return new PlanarYUVLuminanceSource(luma, width, height, 0, 0, width, height, false);
    }

    private static BarcodeSource toSource(Result result, int width, int height, int rotation) {
        Integer format = FORMATS.get(result.getBarcodeFormat());
        ParsedResult parsed = ResultParser.parseResult(result);
        int valueType;
        Object section = null;
        switch (parsed.getType()) {
            case URI:
                valueType = Barcode.TYPE_URL;
                URIParsedResult uri = (URIParsedResult) parsed;
                section = new Barcode.UrlBookmark(uri.getTitle(), uri.getURI());
                break;
            case WIFI:
                valueType = Barcode.TYPE_WIFI;
                WifiParsedResult wifi = (WifiParsedResult) parsed;
                section = new Barcode.WiFi(wifi.getSsid(), wifi.getPassword(),
                        wifiType(wifi.getNetworkEncryption()));
                break;
            case EMAIL_ADDRESS:
                valueType = Barcode.TYPE_EMAIL;
                EmailAddressParsedResult email = (EmailAddressParsedResult) parsed;
                section = new Barcode.Email(Barcode.Email.TYPE_UNKNOWN, first(email.getTos()),
                        email.getSubject(), email.getBody());
                break;
            case TEL:
                valueType = Barcode.TYPE_PHONE;
                section = new Barcode.Phone(((TelParsedResult) parsed).getNumber(),
                        Barcode.Phone.TYPE_UNKNOWN);
                break;
            case SMS:
                valueType = Barcode.TYPE_SMS;
                SMSParsedResult sms = (SMSParsedResult) parsed;
                section = new Barcode.Sms(sms.getBody(), first(sms.getNumbers()));
                break;
            case GEO:
                valueType = Barcode.TYPE_GEO;
                GeoParsedResult geo = (GeoParsedResult) parsed;
                section = new Barcode.GeoPoint(geo.getLatitude(), geo.getLongitude());
                break;
            case ADDRESSBOOK:
                valueType = Barcode.TYPE_CONTACT_INFO;
                section = toContact((AddressBookParsedResult) parsed);
                break;
            case CALENDAR:
                valueType = Barcode.TYPE_CALENDAR_EVENT;
                CalendarParsedResult event = (CalendarParsedResult) parsed;
                // The status is always null here, where ML Kit gives the event's status when the
                // code has one.
                section = new Barcode.CalendarEvent(event.getSummary(), event.getDescription(),
                        event.getLocation(), event.getOrganizer(), null,
                        toDateTime(event.getStartTimestamp()), toDateTime(event.getEndTimestamp()));
                break;
            case ISBN:
                valueType = Barcode.TYPE_ISBN;
                break;
            case PRODUCT:
                valueType = Barcode.TYPE_PRODUCT;
                break;
            default:
                // Plain text, and VIN numbers, which ML Kit has no type for.
                valueType = Barcode.TYPE_TEXT;
                break;
        }
        Point[] corners = cornersOf(result.getResultPoints(), width, height, rotation);
        return new Decoded(format == null ? Barcode.FORMAT_UNKNOWN : format, valueType, result.getText(),
                parsed.getDisplayResult(), result.getRawBytes(), corners, section);
    }

    /** WIFI: code encryption names (T:WPA, T:WEP, T:nopass or none). */
    private static int wifiType(String encryption) {
        if ("WEP".equalsIgnoreCase(encryption)) {
            return Barcode.WiFi.TYPE_WEP;
        }
        if (encryption == null || encryption.isEmpty() || "nopass".equalsIgnoreCase(encryption)) {
            return Barcode.WiFi.TYPE_OPEN;
        }
        return Barcode.WiFi.TYPE_WPA;
    }

    private static Barcode.ContactInfo toContact(AddressBookParsedResult card) {
        String name = first(card.getNames());
        // Only the formatted name is filled; ML Kit also gives the prefix, first, middle, last and
        // suffix parts where the code holds them.
        Barcode.PersonName personName = name == null ? null
                : new Barcode.PersonName(name, null, null, null, null, null, null);

        List<Barcode.Phone> phones = new ArrayList<>();
        String[] numbers = card.getPhoneNumbers();
        if (numbers != null) {
            for (int i = 0; i < numbers.length; i++) {
                phones.add(new Barcode.Phone(numbers[i], phoneType(typeAt(card.getPhoneTypes(), i))));
            }
        }

        List<Barcode.Email> emails = new ArrayList<>();
        String[] addresses = card.getEmails();
        if (addresses != null) {
            for (int i = 0; i < addresses.length; i++) {
                emails.add(new Barcode.Email(placeType(typeAt(card.getEmailTypes(), i)),
                        addresses[i], null, null));
            }
        }

        List<Barcode.Address> postal = new ArrayList<>();
        String[] places = card.getAddresses();
        if (places != null) {
            for (int i = 0; i < places.length; i++) {
                postal.add(new Barcode.Address(placeType(typeAt(card.getAddressTypes(), i)),
                        places[i].trim().split("\n")));
            }
        }

        String[] urls = card.getURLs();
        return new Barcode.ContactInfo(personName, card.getOrg(), card.getTitle(), phones, emails,
                urls == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(urls)), postal);
    }

    private static String first(String[] values) {
        return values == null || values.length == 0 ? null : values[0];
    }

    private static String typeAt(String[] types, int index) {
        if (types == null || index >= types.length || types[index] == null) {
            return "";
        }
        return types[index].toUpperCase(Locale.ROOT);
    }

    /** vCard TEL types: a fax line is a fax even when it is also WORK or HOME. */
    private static int phoneType(String type) {
        if (type.contains("FAX")) {
            return Barcode.Phone.TYPE_FAX;
        }
        if (type.contains("CELL") || type.contains("MOBILE")) {
            return Barcode.Phone.TYPE_MOBILE;
        }
        if (type.contains("WORK")) {
            return Barcode.Phone.TYPE_WORK;
        }
        if (type.contains("HOME")) {
            return Barcode.Phone.TYPE_HOME;
        }
        return Barcode.Phone.TYPE_UNKNOWN;
    }

    /** vCard EMAIL and ADR types; Email and Address share the numbers. */
    private static int placeType(String type) {
        if (type.contains("WORK")) {
            return Barcode.Email.TYPE_WORK;
        }
        if (type.contains("HOME")) {
            return Barcode.Email.TYPE_HOME;
        }
        return Barcode.Email.TYPE_UNKNOWN;
    }

    /** A time in the default zone, month from 1; a negative timestamp (no time) gives null. */
    private static Barcode.CalendarDateTime toDateTime(long timestamp) {
        if (timestamp < 0) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // isUtc is always false and the raw value null here, where ML Kit keeps the date's text as
        // its raw value and marks UTC times.
        return new Barcode.CalendarDateTime(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND), false, null);
    }

    /**
     * ZXing's points turned by rotation (clockwise) into the upright image, where ML Kit gives its
     * corners; Barcode takes its bounding box from the source. Null when there are no points.
     */
    private static Point[] cornersOf(ResultPoint[] points, int width, int height, int rotation) {
        if (points == null) {
            return null;
        }
        List<Point> corners = new ArrayList<>();
        for (ResultPoint point : points) {
            if (point == null) {
                continue;
            }
            int x = Math.round(point.getX());
            int y = Math.round(point.getY());
            switch (rotation) {
                case 90:
                    corners.add(new Point(height - y, x));
                    break;
                case 180:
                    corners.add(new Point(width - x, height - y));
                    break;
                case 270:
                    corners.add(new Point(y, width - x));
                    break;
                default:
                    corners.add(new Point(x, y));
                    break;
            }
        }
        return corners.isEmpty() ? null : corners.toArray(new Point[0]);
    }

    /**
     * One decoded code as ML Kit's detector hands it to Barcode: section is the structured
     * content that matches valueType (UrlBookmark, WiFi, Email, Phone, Sms, GeoPoint, ContactInfo
     * or CalendarEvent), or null for text, ISBN and product codes. ZXing has no driver's licence
     * parser, so there is never one.
     */
    private static final class Decoded implements BarcodeSource {
        private final int format;
        private final int valueType;
        private final String rawValue;
        private final String displayValue;
        private final byte[] rawBytes;
        private final Point[] corners;
        private final Object section;

        Decoded(int format, int valueType, String rawValue, String displayValue, byte[] rawBytes,
                Point[] corners, Object section) {
            this.format = format;
            this.valueType = valueType;
            this.rawValue = rawValue;
            this.displayValue = displayValue;
            this.rawBytes = rawBytes;
            this.corners = corners;
            this.section = section;
        }

        @Override
        public int getFormat() {
            return format;
        }

        @Override
        public int getValueType() {
            return valueType;
        }

        @Override
        public Rect getBoundingBox() {
            if (corners == null) {
                return null;
            }
            Rect box = new Rect(corners[0].x, corners[0].y, corners[0].x, corners[0].y);
            for (Point corner : corners) {
                box.union(corner.x, corner.y);
            }
            return box;
        }

        @Override
        public Barcode.CalendarEvent getCalendarEvent() {
            return section instanceof Barcode.CalendarEvent ? (Barcode.CalendarEvent) section : null;
        }

        @Override
        public Barcode.ContactInfo getContactInfo() {
            return section instanceof Barcode.ContactInfo ? (Barcode.ContactInfo) section : null;
        }

        @Override
        public Barcode.DriverLicense getDriverLicense() {
            return null;
        }

        @Override
        public Barcode.Email getEmail() {
            return section instanceof Barcode.Email ? (Barcode.Email) section : null;
        }

        @Override
        public Barcode.GeoPoint getGeoPoint() {
            return section instanceof Barcode.GeoPoint ? (Barcode.GeoPoint) section : null;
        }

        @Override
        public Barcode.Phone getPhone() {
            return section instanceof Barcode.Phone ? (Barcode.Phone) section : null;
        }

        @Override
        public Barcode.Sms getSms() {
            return section instanceof Barcode.Sms ? (Barcode.Sms) section : null;
        }

        @Override
        public Barcode.UrlBookmark getUrl() {
            return section instanceof Barcode.UrlBookmark ? (Barcode.UrlBookmark) section : null;
        }

        @Override
        public Barcode.WiFi getWifi() {
            return section instanceof Barcode.WiFi ? (Barcode.WiFi) section : null;
        }

        @Override
        public String getDisplayValue() {
            return displayValue;
        }

        @Override
        public String getRawValue() {
            return rawValue;
        }

        @Override
        public byte[] getRawBytes() {
            return rawBytes;
        }

        @Override
        public Point[] getCornerPoints() {
            return corners;
        }
    }
}
