/*
 * Routes a view click to one of several screen actions, chosen by an integer kind fixed at
 * construction. Each listener carries a kind and a target object. onClick casts the target to the
 * class that kind expects and calls into it, so the pair must match or the cast fails. Kind 1
 * turns a parsed barcode into a system intent (contact insert, mail, search, dial, SMS, link,
 * Wi-Fi settings or calendar event) and shows a toast when nothing was launched. Kinds 2 to 12
 * make one call each on an activity or fragment, and every other kind drives the boom menu
 * wrapper.
 */
package app.dispatch;

import logging.ErrorLogger;

import app.accessibility.RomPermissionUtils;
import app.barcode.ParsedBarcode;
import app.ui.BarcodeScanResultActivity;
import app.ui.BoomMenuActivity;
import app.ui.BoomMenuEditActivity;
import app.ui.BoomMenuItemEditActivity;
import app.ui.FlashlightActivity;
import app.ui.IconGeneratorActivity;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.BoomMenuWrapper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import barcodescan.BarcodeScanFragment;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.BlockScreenSettingActivity;
import com.welsaro.screenlock.ClockViewChooserActivity;
import com.welsaro.screenlock.RewardedAdActivity;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.SettingsActivity;
import com.welsaro.screenlock.SimiToastActivity;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderSettingActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import broadcast.LocalBroadcastHelper;

public final class ClickDispatcher implements android.view.View.OnClickListener {

   // Selects which click action is run on the target.
   public final int kind;
   /**
    * Receiver of the action. Its runtime class must be the one the kind's branch casts to: kind 5
    * needs a FlashlightActivity, and any kind outside 1 to 12 needs a BoomMenuWrapper.
    */
   public final Object target;

   /**
    * Stores the pair unchanged. Nothing is checked here, so a mismatched target only fails, with a
    * ClassCastException, when a click arrives.
    */
   public ClickDispatcher(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      // Each branch ends in its own return, except a successful launch in kind 1, which breaks out
      // to the final return.
      int kind = this.kind;
      Object self = this.target;

      switch(kind) {
      // In the barcode branch, i records whether an intent was started (1) or not (0). A missing
      // sub-object, an unknown type or a caught exception leaves it at 0, which leads to the
      // unsupported-format toast.
      case 1:
         BarcodeScanResultActivity scanActivity = (BarcodeScanResultActivity)self;
         ParsedBarcode result = scanActivity.parsedResult;
         // string is the raw barcode text, used only by the search and text-view branches.
         String string = result.text;
         int i = 0;
         switch(result.type) {
         // The contact insert intent gets one ContentValues row per phone, email, address with
         // lines, and website. Each row is tagged with its mimetype, with data1 holding the value
         // and data2 the type.
         case 1:
            if(result.contact != null) {
               Intent intent = new Intent("android.intent.action.INSERT");
               intent.setType("vnd.android.cursor.dir/contact");
               intent.putExtra("name", result.contact.name.formatted);
               intent.putExtra("company", result.contact.title);
               ArrayList contentValues = new ArrayList();
               if(result.contact.phones.size() > 0) {
                  Iterator phoneIterator = result.contact.phones.iterator();

                  while(phoneIterator.hasNext()) {
                     ParsedBarcode.PhoneNumber phone = (ParsedBarcode.PhoneNumber)phoneIterator.next();
                     ContentValues values = new ContentValues();
                     values.put("mimetype", "vnd.android.cursor.item/phone_v2");
                     // The number is copied as given, and the chain below maps its type: for
                     // example 4 becomes data2 = 2, and any type outside 1 to 4 falls back to 1,
                     // the same value type 2 gets.
                     values.put("data1", phone.number);
                     // Barcode phone types mapped to contact phone types
                     if(phone.type == 2) {
                        values.put("data2", Integer.valueOf(1));
                     } else if(phone.type == 1) {
                        values.put("data2", Integer.valueOf(3));
                     } else if(phone.type == 3) {
                        values.put("data2", Integer.valueOf(5));
                     } else if(phone.type == 4) {
                        values.put("data2", Integer.valueOf(2));
                     } else {
                        values.put("data2", Integer.valueOf(1));
                     }

                     contentValues.add(values);
                  }
               }

               // Email rows follow the same pattern: type 1 gives data2 = 2, and every other type
               // gives 1.
               if(result.contact.entries.size() > 0) {
                  Iterator emailIterator = result.contact.entries.iterator();

                  while(emailIterator.hasNext()) {
                     ParsedBarcode.PhoneEntry emailEntry = (ParsedBarcode.PhoneEntry)emailIterator.next();
                     ContentValues values = new ContentValues();
                     values.put("mimetype", "vnd.android.cursor.item/email_v2");
                     values.put("data1", emailEntry.address);
                     if(emailEntry.type == 2) {
                        values.put("data2", Integer.valueOf(1));
                     } else if(emailEntry.type == 1) {
                        values.put("data2", Integer.valueOf(2));
                     } else {
                        values.put("data2", Integer.valueOf(1));
                     }

                     contentValues.add(values);
                  }
               }

               if(result.contact.addresses.size() > 0) {
                  Iterator addressIterator = result.contact.addresses.iterator();

                  while(addressIterator.hasNext()) {
                     ParsedBarcode.AddressBook address = (ParsedBarcode.AddressBook)addressIterator.next();
                     // An address with null or zero lines is skipped and adds no row.
                     if(address.lines != null && address.lines.length > 0) {
                        ContentValues values = new ContentValues();
                        values.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
                        if(address.type == 2) {
                           values.put("data2", Integer.valueOf(1));
                        } else if(address.type == 1) {
                           values.put("data2", Integer.valueOf(2));
                        } else {
                           values.put("data2", Integer.valueOf(1));
                        }

                        String[] lines = address.lines;
                        int lineCount = lines.length;
                        int index = 0;

                        // Join the address lines with line breaks
                        String joined;
                        String next;
                        // A separator is only added once joined is non-empty, so leading empty
                        // lines vanish. Lines "", "A", "B" give A and B joined by one line break,
                        // while "A", "", "B" give two line breaks between A and B.
                        for(joined = ""; index < lineCount; joined = next) {
                           String line = lines[index];
                           if(TextUtils.isEmpty(joined)) {
                              next = line;
                           } else {
                              next = ErrorLogger.concat(joined, "\n", line);
                           }

                           ++index;
                        }

                        values.put("data1", joined);
                        contentValues.add(values);
                     }
                  }
               }

               // Each entry in notes is taken as a website string and becomes a website row.
               if(result.contact.notes.size() > 0) {
                  Iterator urlIterator = result.contact.notes.iterator();

                  while(urlIterator.hasNext()) {
                     String website = (String)urlIterator.next();
                     ContentValues values = new ContentValues();
                     values.put("mimetype", "vnd.android.cursor.item/website");
                     values.put("data1", website);
                     contentValues.add(values);
                  }
               }

               // All rows go into the data extra as one list, and the intent starts even when that
               // list is empty. This launch is not inside a try, so an exception from
               // startActivity leaves onClick.
               intent.putParcelableArrayListExtra("data", contentValues);
               scanActivity.startActivity(intent);
               i = 1;
            }
            break;
         case 2:
            // Mail uses a SENDTO intent on a bare mailto: URI, carrying the subject, the body and
            // a one-element recipient array from result.person.
            if(result.person != null) {
               try {
                  Intent intent = new Intent("android.intent.action.SENDTO");
                  intent.setData(Uri.parse("mailto:"));
                  intent.putExtra("android.intent.extra.SUBJECT", result.person.subject);
                  intent.putExtra("android.intent.extra.TEXT", result.person.body);
                  intent.putExtra("android.intent.extra.EMAIL", new String[]{result.person.address});
                  intent.addFlags(335544320);
                  scanActivity.startActivity(intent);
                  i = 1;
               } catch (Exception e) {
                  i = 0;
               }
            }
            break;
         // Types 3, 5 and 7 share one web search for the raw barcode text.
         case 3:
         case 5:
         case 7:
            try {
               Intent intent = new Intent("android.intent.action.WEB_SEARCH");
               intent.putExtra("query", string);
               scanActivity.startActivity(intent);
               i = 1;
            } catch (Exception e) {
               i = 0;
            }
            break;
         case 4:
            // Type 4 dials the number held in result.sms by prefixing tel:, so 5551234 becomes
            // tel:5551234.
            if(result.sms != null) {
               try {
                  Intent intent = new Intent("android.intent.action.DIAL");
                  intent.setData(Uri.parse("tel:" + result.sms.number));
                  scanActivity.startActivity(intent);
                  i = 1;
               } catch (Exception e) {
                  i = 0;
               }
            }
            break;
         case 6:
            // Type 6 builds an smsto: URI from result.location.longitude and passes
            // result.location.latitude as the message body.
            if(result.location != null) {
               try {
                  String smsAddress = "smsto:" + result.location.longitude;
                  Uri smsUri = Uri.parse(smsAddress);
                  Intent intent = new Intent("android.intent.action.SENDTO", smsUri);
                  intent.putExtra("sms_body", result.location.latitude);
                  scanActivity.startActivity(intent);
                  i = 1;
               } catch (Exception e) {
                  i = 0;
               }
            }
            break;
         case 8:
            // Type 8 opens result.url.value with a VIEW intent; any parse or launch failure is
            // caught and counts as unsupported.
            if(result.url != null) {
               try {
                  Uri linkUri = Uri.parse(result.url.value);
                  Intent intent = new Intent("android.intent.action.VIEW", linkUri);
                  intent.addFlags(335544320);
                  scanActivity.startActivity(intent);
                  i = 1;
               } catch (Exception e) {
                  i = 0;
               }
            }
            break;
         case 9:
            // Type 9 only needs result.email to be non-null and then opens the system Wi-Fi
            // settings. Unlike the other branches, it catches only ActivityNotFoundException.
            if(result.email != null) {
               try {
                  Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                  intent.setFlags(335544320);
                  scanActivity.startActivity(intent);
                  i = 1;
               } catch (ActivityNotFoundException e) {
                  i = 0;
               }
            }
            break;
         // Type 10 hands the raw text, parsed as a URI, to whatever can view it.
         case 10:
            try {
               Uri textUri = Uri.parse(string);
               Intent intent = new Intent("android.intent.action.VIEW", textUri);
               scanActivity.startActivity(intent);
               i = 1;
            } catch (Exception e) {
               i = 0;
            }
            break;
         case 11:
            if(result.calendarEvent != null) {
               try {
                  Intent intent = new Intent("android.intent.action.EDIT");
                  intent.setType("vnd.android.cursor.item/event");
                  intent.putExtra("title", result.calendarEvent.summary);
                  // Both Calendars use the device's default time zone, so beginTime and endTime
                  // are epoch milliseconds for the encoded local date and time.
                  Calendar beginCalendar = Calendar.getInstance();
                  ParsedBarcode.DateTimeSpec begin = result.calendarEvent.start;
                  // Calendar.set takes a zero-based month; the month field is one-based.
                  beginCalendar.set(begin.year, begin.month - 1, begin.day, begin.hour, begin.minute, begin.second);
                  intent.putExtra("beginTime", beginCalendar.getTimeInMillis());
                  Calendar endCalendar = Calendar.getInstance();
                  ParsedBarcode.DateTimeSpec end = result.calendarEvent.end;
                  endCalendar.set(end.year, end.month - 1, end.day, end.hour, end.minute, end.second);
                  intent.putExtra("endTime", endCalendar.getTimeInMillis());
                  intent.putExtra("eventLocation", result.calendarEvent.location);
                  intent.putExtra("description", result.calendarEvent.description);
                  scanActivity.startActivity(intent);
                  i = 1;
               } catch (Exception e) {
                  i = 0;
               }
            }
            break;
         // Types without a branch, including 0, fall here and end in the toast.
         default:
            i = 0;
         }

         // Only a skipped or failed launch reaches the toast; a successful one breaks out of the
         // outer switch instead.
         if(i == 0) {
            String message = scanActivity.getString(R.string.type_unsupported_format);
            Toast.makeText(scanActivity.getApplicationContext(), message, 0).show();
            return;
         }
         break;
      case 2:
         BlockScreenSettingActivity blockActivity = (BlockScreenSettingActivity)self;
         blockActivity.toggleHardwareButtons(true);
         return;
      case 3:
         BoomMenuItemEditActivity itemEditActivity = (BoomMenuItemEditActivity)self;
         // Either text field may be null. Each one that currently has focus gets its soft keyboard
         // hidden and its focus cleared before the color dialog appears.
         if(itemEditActivity.nameEditText != null && itemEditActivity.nameEditText.isFocused()) {
            ((InputMethodManager)itemEditActivity.getSystemService("input_method")).hideSoftInputFromWindow(itemEditActivity.nameEditText.getWindowToken(), 0);
            itemEditActivity.nameEditText.clearFocus();
         }

         if(itemEditActivity.webAddressEditText != null && itemEditActivity.webAddressEditText.isFocused()) {
            ((InputMethodManager)itemEditActivity.getSystemService("input_method")).hideSoftInputFromWindow(itemEditActivity.webAddressEditText.getWindowToken(), 0);
            itemEditActivity.webAddressEditText.clearFocus();
         }

         // The picker opens on the preset material palette with custom colors and shades allowed,
         // preselected on the activity's default text color.
         int textColor = itemEditActivity.defaultTextColor;
         ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
         builder.setDialogType(ColorPickerDialog.TYPE_PRESETS);
         // Dialog id 2000 is reported back with the chosen color, which lets the listener tell
         // this picker apart; the fragment tag repeats the same id.
         builder.setDialogId(2000);
         builder.setSelectedButtonText(android.R.string.ok);
         builder.setColorShape(1);
         builder.setPresets(ColorPickerDialog.MATERIAL_COLORS);
         builder.setAllowPresets(true);
         builder.setAllowCustom(true);
         builder.setPresetsButtonText(R.string.color_palette);
         builder.setCustomButtonText(R.string.custom_colors);
         builder.setShowColorShades(true);
         builder.setColor(textColor);
         ColorPickerDialog dialog = builder.create();
         // commitAllowingStateLoss adds the dialog even after the activity state was saved, where
         // a plain commit would throw.
         itemEditActivity.getSupportFragmentManager().beginTransaction().add(dialog, "ColorPickerDialog 2000").commitAllowingStateLoss();
         return;
      case 4:
         ClockViewChooserActivity clockActivity = (ClockViewChooserActivity)self;
         // When clockType is 2, theme 3 goes back to the caller with result code -1 and a fade
         // transition. Otherwise theme 3 is saved in AppSettings, and the radio boxes are
         // refreshed before finishing.
         if(clockActivity.clockType == 2) {
            Intent themeResult = new Intent();
            themeResult.putExtra("theme", 3L);
            clockActivity.setResult(-1, themeResult);
            clockActivity.finish();
            clockActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
         } else {
            AppSettings.getInstance().setClockTheme(3L);
            clockActivity.updateRadioBoxes();
            clockActivity.finish();
         }

         return;
      case 5:
         FlashlightActivity flashlightActivity = (FlashlightActivity)self;
         // torchOn decides the direction, so each click flips the torch to the opposite state.
         if(flashlightActivity.torchOn) {
            flashlightActivity.turnOffTorch();
            return;
         }

         flashlightActivity.turnOnTorch();
         return;
      case 6:
         IconGeneratorActivity iconActivity = (IconGeneratorActivity)self;
         iconActivity.showColorPicker(1, iconActivity.fillColor);
         return;
      case 7:
         Activity activity = (Activity)self;
         // The flag is set before the external settings screen opens, so the application already
         // sees the leave when that launch happens.
         ScreenLockApplication.setLeaveFromExternalSetting(true);
         RomPermissionUtils.launchBoostLockedAppSetting(activity);
         return;
      case 8:
         RewardedAdActivity rewardedActivity = (RewardedAdActivity)self;
         rewardedActivity.startRewardedFlow();
         return;
      case 9:
         SettingsActivity settingsActivity = (SettingsActivity)self;
         settingsActivity.onAssistAppToggled(true);
         return;
      case 10:
         SimiToastActivity toastActivity = (SimiToastActivity)self;
         toastActivity.finish();
         // Passing 0 for both animations removes the exit transition, so the screen closes without
         // animation.
         toastActivity.overridePendingTransition(0, 0);
         return;
      case 11:
         BarcodeScanFragment scanFragment = (BarcodeScanFragment)self;
         scanFragment.pickImage();
         return;
      case 12:
         ScreenRecorderSettingActivity recorderActivity = (ScreenRecorderSettingActivity)self;
         recorderActivity.toggleScreenOffStop();
         return;
      default:
         // Every kind outside 1 to 12 lands here. A null context does nothing, and inside a
         // BoomMenuActivity the menu is reopened in place.
         BoomMenuWrapper wrapper = (BoomMenuWrapper)self;
         if(wrapper.context != null) {
            if(wrapper.context instanceof BoomMenuActivity) {
               ((BoomMenuActivity)wrapper.context).reopenMenu();
            } else {
               try {
                  // The editor starts with the wrapper's position, group, title, layout mode,
                  // owner and offsets. Only if that call does not throw is the wrapper marked
                  // suppressed and the hide broadcast sent; any exception ends the click silently.
                  BoomMenuEditActivity.startEditFromService(wrapper.context, wrapper.centerX, wrapper.centerY, wrapper.groupId, wrapper.title, wrapper.centerMenu, wrapper.layoutMode, wrapper.ownerId, wrapper.offsetX, wrapper.offsetY);
                  wrapper.suppressed = true;
                  Intent hideIntent = new Intent("com.welsaro.floatingbutton.FloatingShortcutService.action.HIDE_CURRENT_BOOM_MENU");
                  LocalBroadcastHelper.getInstance(AppUtils.appContext).sendBroadcast(hideIntent);
                  return;
               } catch (Exception e) {
                  return;
               }
            }
         }

         return;
      }
      return;
   }

}
