package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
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
 * luminance (the bitmap's pixels, or a camera frame's Y plane) on to ZXing, which decodes for real,
 * and gives each code found as a Barcode with ML Kit's format and value-type numbers and the content
 * ZXing's result parser reads from it. The work is done when process is called; the task it returns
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
            barcodes.add(toBarcode(result, source.getWidth(), source.getHeight(), rotation));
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

    private static Barcode toBarcode(Result result, int width, int height, int rotation) {
        Integer format = FORMATS.get(result.getBarcodeFormat());
        ParsedResult parsed = ResultParser.parseResult(result);
        int valueType;
        Object section = null;
        switch (parsed.getType()) {
            case URI:
                valueType = Barcode.TYPE_URL;
                section = new Barcode.UrlBookmark(((URIParsedResult) parsed).getURI());
                break;
            case WIFI:
                valueType = Barcode.TYPE_WIFI;
                WifiParsedResult wifi = (WifiParsedResult) parsed;
                section = new Barcode.WiFi(wifi.getSsid(), wifi.getPassword());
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
                section = new Barcode.GeoPoint();
                break;
            case ADDRESSBOOK:
                valueType = Barcode.TYPE_CONTACT_INFO;
                section = toContact((AddressBookParsedResult) parsed);
                break;
            case CALENDAR:
                valueType = Barcode.TYPE_CALENDAR_EVENT;
                CalendarParsedResult event = (CalendarParsedResult) parsed;
                section = new Barcode.CalendarEvent(event.getSummary(), event.getDescription(),
                        event.getLocation(), event.getOrganizer(),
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
        return new Barcode(format == null ? Barcode.FORMAT_UNKNOWN : format, valueType,
                result.getText(), result.getRawBytes(),
                boxOf(result.getResultPoints(), width, height, rotation), section);
    }

    private static Barcode.ContactInfo toContact(AddressBookParsedResult card) {
        String name = first(card.getNames());
        Barcode.PersonName personName = name == null ? null
                : new Barcode.PersonName(name, null, null, null);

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
        return new Barcode.CalendarDateTime(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }

    /**
     * The box round ZXing's points, turned by rotation (clockwise) into the upright image, where
     * ML Kit gives its boxes. Null when there are no points.
     */
    private static Rect boxOf(ResultPoint[] points, int width, int height, int rotation) {
        Rect box = null;
        if (points == null) {
            return null;
        }
        for (ResultPoint point : points) {
            if (point == null) {
                continue;
            }
            int x = Math.round(point.getX());
            int y = Math.round(point.getY());
            int ux;
            int uy;
            switch (rotation) {
                case 90:
                    ux = height - y;
                    uy = x;
                    break;
                case 180:
                    ux = width - x;
                    uy = height - y;
                    break;
                case 270:
                    ux = y;
                    uy = width - x;
                    break;
                default:
                    ux = x;
                    uy = y;
                    break;
            }
            if (box == null) {
                box = new Rect(ux, uy, ux, uy);
            } else {
                box.union(ux, uy);
            }
        }
        return box;
    }
}
