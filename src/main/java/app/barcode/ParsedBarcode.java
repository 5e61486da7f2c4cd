/*
 * Turns an ML Kit Barcode into a tree of plain public fields, which BarcodeHistory stores as JSON,
 * plus a text summary. The constructor copies format, value type and raw value, then reads the
 * typed payloads in a fixed order (URL, Wi-Fi, SMS, contact, email, phone, calendar event) and
 * fills the matching nested class. The Wi-Fi, contact, email and calendar branches each clear text
 * and rebuild it with append, so the last of them that runs sets the summary. The contact branch
 * returns early, leaving email, phone and calendar unread.
 */
package app.barcode;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.welsaro.floatingbutton.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public final class ParsedBarcode {

    /**
     * Filled only by the Wi-Fi branch, with the network password in address.
     */
    public Email email;
    public ContactInfo contact;
    /**
     * Filled only by the SMS branch: latitude holds the message text and longitude the phone
     * number.
     */
    public Coordinates location;
    public Url url;
    /**
     * Filled from the barcode's phone payload; setting it does not change text.
     */
    public PhoneNumber sms;
    /**
     * Filled by the email branch, which runs only when no contact payload exists.
     */
    public PhoneEntry person;
    public CalendarEvent calendarEvent;

    /**
     * Returns Object's identity string, not text.
     */
    @Override
    public final String toString() {
        return super.toString();
    }

    /**
     * -1 marks an unknown format; it stays -1 when the barcode is null and replaces 0 or anything
     * above 4096.
     */
    public int format = -1;
    public int type = 0;
    public String text;

    // Joins two values with a line break, skipping an empty value.
    @NonNull
    public static String append(@NonNull String text, @Nullable String value) {
        // TextUtils.isEmpty treats null like "", so append("a", null) gives "a", append("", "b")
        // gives "b" and append("a", "b") gives "a\nb"; a null text with a value returns the value.
        if (TextUtils.isEmpty(value)) {
            return text;
        }

        return TextUtils.isEmpty(text) ? value : text + "\n" + value;
    }

    /**
     * A null barcode leaves every field at its default: format -1, type 0, text null and all
     * payloads null.
     */
    public ParsedBarcode(@NonNull final Activity activity, @Nullable final Barcode code) {
        if (code == null) {
            return;
        }

        // Labels come from the activity's resources, so they follow its locale; they are read
        // before any branch needs them.
        final String home = activity.getString(R.string.type_home);
        final String work = activity.getString(R.string.type_work);
        final String cell = activity.getString(R.string.type_mobile);
        final String fax = activity.getString(R.string.type_fax);

        final Barcode bcInfo = code;
        this.format = bcInfo.getFormat();
        // Example: 0 and 8192 both become -1, while 256 is kept.
        if (this.format > 4096 || this.format == 0) {
            this.format = -1;
        }
        this.type = bcInfo.getValueType();
        this.text = bcInfo.getRawValue();
        byte[] bytes = bcInfo.getRawBytes();
        if (bytes != null) {
            bytes = Arrays.copyOf(bytes, bytes.length);
        }

        final Barcode.UrlBookmark urlInfo = bcInfo.getUrl();
        if (urlInfo != null) {
            this.url = new Url();
            this.url.value = urlInfo.getUrl();
        }

        final Barcode.WiFi wifiInfo = bcInfo.getWifi();
        if (wifiInfo != null) {
            // Clears the raw value so the summary is the SSID and then the password, each on its
            // own line, with empty ones skipped.
            this.text = "";

            this.email = new Email();
            this.email.address = wifiInfo.getPassword();

            this.text = append(this.text, wifiInfo.getSsid());
            this.text = append(this.text, this.email.address);
        }

        final Barcode.Sms smsInfo = bcInfo.getSms();
        if (smsInfo != null) {
            this.location = new Coordinates();
            this.location.latitude = smsInfo.getMessage();
            this.location.longitude = smsInfo.getPhoneNumber();
        }

        bcInfo.getGeoPoint();

        final Barcode.ContactInfo driverInfo = bcInfo.getContactInfo();
        if (driverInfo != null) {
            // The contact summary is rebuilt from scratch: name parts, phones, addresses, job
            // title and organization, emails, then URLs.
            this.text = "";

            this.contact = new ContactInfo();
            final Barcode.PersonName person = driverInfo.getName();
            if (person != null) {
                this.contact.name = new Name();
                this.contact.name.formatted = person.getFormattedName();
                this.contact.name.prefix = person.getPrefix();
                this.contact.name.first = person.getFirst();
                this.contact.name.last = person.getLast();

                this.text = append(this.text, this.contact.name.formatted);
                this.text = append(this.text, this.contact.name.prefix);
                this.text = append(this.text, this.contact.name.first);
                this.text = append(this.text, this.contact.name.last);
            }
            // Replaces the preset list so phones holds only this barcode's numbers, in payload
            // order.
            this.contact.phones = new ArrayList<>();
            for (final Barcode.Phone contactInfo : (List<Barcode.Phone>) driverInfo.getPhones()) {
                final PhoneNumber phone = new PhoneNumber();
                phone.type = contactInfo.getType();
                phone.number = contactInfo.getNumber();

                String phoneType;
                // Type 1 is labelled work, 2 home, 3 fax and 4 mobile. Any other type gets no
                // label and the number is appended bare, so a type-4 number reads as the mobile
                // label, a colon, a space and the number.
                if (phone.type == 2) {
                    phoneType = home;
                } else if (phone.type == 1) {
                    phoneType = work;
                } else if (phone.type == 3) {
                    phoneType = fax;
                } else if (phone.type == 4) {
                    phoneType = cell;
                } else {
                    phoneType = "";
                }

                if (TextUtils.isEmpty(phoneType)) {
                    this.text = append(this.text, phone.number);
                } else {
                    this.text = append(this.text, String.format(Locale.getDefault(), "%s: %s", phoneType, phone.number));
                }

                this.contact.phones.add(phone);
            }
            this.contact.addresses = new ArrayList<>();
            for (final Barcode.Address address : (List<Barcode.Address>) driverInfo.getAddresses()) {
                final AddressBook book = new AddressBook();
                book.type = address.getType();
                book.lines = address.getAddressLines();
                this.contact.addresses.add(book);

                // Home and work addresses get a label line ending in a colon ahead of their lines;
                // other types go straight to the lines.
                if (book.type == 2) {
                    this.text = append(this.text, String.format(Locale.getDefault(), "%s:", home));
                } else if (book.type == 1) {
                    this.text = append(this.text, String.format(Locale.getDefault(), "%s:", work));
                }

                for (final String line : book.lines) {
                    this.text = append(this.text, line);
                }
            }
            // The title field receives the organization, while the job title is added to the
            // summary just before it.
            this.contact.title = driverInfo.getOrganization();
            // driverInfo.getTitle() goes into the summary text only and is not stored on the contact.
            this.text = append(this.text, driverInfo.getTitle());
            this.text = append(this.text, this.contact.title);

            this.contact.entries = new ArrayList<>();
            for (final Barcode.Email geoPoint : (List<Barcode.Email>) driverInfo.getEmails()) {
                final PhoneEntry entry = new PhoneEntry();
                entry.address = geoPoint.getAddress();
                entry.type = geoPoint.getType();
                entry.subject = geoPoint.getSubject();
                entry.body = geoPoint.getBody();

                if (entry.type == 2) {
                    this.text = append(this.text, String.format(Locale.getDefault(), "%s:", home));
                } else if (entry.type == 1) {
                    this.text = append(this.text, String.format(Locale.getDefault(), "%s:", work));
                }

                this.text = append(this.text, entry.address);
                this.text = append(this.text, entry.subject);
                this.text = append(this.text, entry.body);
                this.contact.entries.add(entry);
            }
            // notes holds the contact's URLs, each also appended to the summary as its own line.
            this.contact.notes = driverInfo.getUrls();
            for (final String line : this.contact.notes) {
                this.text = append(this.text, line);
            }
            // Returning here skips the email, phone and calendar reads, so a contact barcode never
            // sets person, sms or calendarEvent.
            return;
        }

        final Barcode.Email geoPoint = bcInfo.getEmail();
        if (geoPoint != null) {
            // Unlike the contact branch, this uses the fixed words Home and Work rather than
            // resource strings.
            this.text = "";

            this.person = new PhoneEntry();
            this.person.type = geoPoint.getType();
            this.person.address = geoPoint.getAddress();
            this.person.subject = geoPoint.getSubject();
            this.person.body = geoPoint.getBody();

            if (this.person.type == 2) {
                this.text = append(this.text, String.format(Locale.getDefault(), "%s:", "Home"));
            } else if (this.person.type == 1) {
                this.text = append(this.text, String.format(Locale.getDefault(), "%s:", "Work"));
            }

            this.text = append(this.text, this.person.address);
            this.text = append(this.text, this.person.subject);
            this.text = append(this.text, this.person.body);
        }

        final Barcode.Phone contactInfo = bcInfo.getPhone();
        if (contactInfo != null) {
            this.sms = new PhoneNumber();
            this.sms.type = contactInfo.getType();
            this.sms.number = contactInfo.getNumber();
        }

        bcInfo.getDriverLicense();

        final Barcode.CalendarEvent calEvent = bcInfo.getCalendarEvent();
        if (calEvent != null) {
            // The summary lists summary, organizer, location and description, then the formatted
            // start and end times when present.
            this.text = "";

            this.calendarEvent = new CalendarEvent();
            this.calendarEvent.summary = calEvent.getSummary();
            this.calendarEvent.description = calEvent.getDescription();
            this.calendarEvent.location = calEvent.getLocation();
            this.calendarEvent.organizer = calEvent.getOrganizer();
            // start and end stay null when the barcode has no such time, and the formatting steps
            // below check for that.
            if (calEvent.getStart() != null) {
                this.calendarEvent.start = new DateTimeSpec(calEvent.getStart());
            }
            if (calEvent.getEnd() != null) {
                this.calendarEvent.end = new DateTimeSpec(calEvent.getEnd());
            }

            this.text = append(this.text, this.calendarEvent.summary);
            this.text = append(this.text, this.calendarEvent.organizer);
            this.text = append(this.text, this.calendarEvent.location);
            this.text = append(this.text, this.calendarEvent.description);

            Calendar calendar;
            String str;
            if (this.calendarEvent.start != null) {
                calendar = Calendar.getInstance();
                // Calendar months count from 0, so a stored month of 3 becomes index 2 (March);
                // fields not set here, such as milliseconds, keep the current time's values.
                calendar.set(this.calendarEvent.start.year, this.calendarEvent.start.month - 1, this.calendarEvent.start.day,
                        this.calendarEvent.start.hour, this.calendarEvent.start.minute, this.calendarEvent.start.second);

                // DateFormat.getDateTimeInstance formats with the default locale and time zone.
                str = DateFormat.getDateTimeInstance().format(calendar.getTime());
                this.text = append(this.text, str);
            }

            if (this.calendarEvent.end != null) {
                calendar = Calendar.getInstance();
                calendar.set(this.calendarEvent.end.year, this.calendarEvent.end.month - 1, this.calendarEvent.end.day,
                        this.calendarEvent.end.hour, this.calendarEvent.end.minute, this.calendarEvent.end.second);

                str = DateFormat.getDateTimeInstance().format(calendar.getTime());
                this.text = append(this.text, str);
            }
        }
    }

    public static final class Coordinates {
        public String latitude;
        public String longitude;
    }

    public static final class Email {
        public String address;
    }

    public static final class Url {
        public String value;
    }

    public static final class PhoneNumber {
        public int type;
        public String number;
    }

    public static final class PhoneEntry {
        public String address;
        public String subject;
        public String body;
        public int type;
    }

    public static final class Name {
        public String formatted;
        public String last;
        public String prefix;
        public String first;
    }

    /**
     * phones and entries start empty, but notes and addresses stay null unless the contact branch
     * sets them.
     */
    public static final class ContactInfo {
        public Name name;
        public String title;
        public List<PhoneNumber> phones = new ArrayList<>();
        public List<PhoneEntry> entries = new ArrayList<>();
        public List<String> notes;
        public List<AddressBook> addresses;
    }

    public static final class AddressBook {
        public String[] lines;
        public int type;
    }

    /**
     * Copies the ML Kit date-time fields unchanged; month is treated as 1-based by the constructor
     * above, which subtracts 1 for Calendar.
     */
    public static final class DateTimeSpec {
        public final int year, month, day, hour, minute, second;

        public DateTimeSpec(@NonNull final Barcode.CalendarDateTime dateTime) {
            year = dateTime.getYear();
            month = dateTime.getMonth();
            day = dateTime.getDay();
            hour = dateTime.getHours();
            minute = dateTime.getMinutes();
            second = dateTime.getSeconds();
        }
    }

    public static final class CalendarEvent {
        public String description;
        public String location;
        public String organizer;
        public String summary;
        public DateTimeSpec start;
        public DateTimeSpec end;
    }
}
