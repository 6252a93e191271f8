/*
 * Walks a place from creation to deletion through the edition form and its date and address
 * screens. Creation checks the missing-title warning and the end-before-start warning, then saves
 * a title, category, dates, address and the simulated location fix. The edit reopens the place
 * from the timeline and moves its start to the hour of a photo taken an hour earlier. A second
 * form, started from the same intent, then deletes the place after confirmation.
 */
package com.zalribex.android.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.journal.activities.AddressActivity;
import com.zalribex.android.journal.activities.DateActivity;
import com.zalribex.android.journal.activities.JournalActivity;
import com.zalribex.android.journal.activities.PoiEditionActivity;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.view.ItemEditText;
import com.zalribex.android.view.ItemSingleChoiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PoiEditionActivityTest extends JournalTestBase {

    @Test
    public void createWithDatesAddressAndFixThenEditAndDelete() throws Exception {
        Journal j = journal("Lyon");
        JournalActivity timeline = start(JournalActivity.class, new Intent().putExtra(Constants.BUNDLE_JOURNAL, j));
        timeline.findViewById(R.id.linearLayoutAddAPlace).performClick();
        PoiEditionActivity form = follow(timeline, PoiEditionActivity.class);
        // The fix arrives after the form is open, so the form takes its coordinates from it.
        fix(45.76, 4.83);

        menu(form, R.id.action_bar_save);
        // Saving with no title shows the title warning and stores nothing.
        assertEquals(form.getString(R.string.poi_edition_validationError_TitleMissing), dialogMessage());
        ((ItemEditText) form.findViewById(R.id.itemTitle)).setText("Old town");
        ((ItemSingleChoiceDialog) form.findViewById(R.id.itemCategory)).setValue(3);

        // A start picked for tomorrow, then the end row's Now: the end is before the start.
        tap(form.findViewById(R.id.itemStartDate));
        DateActivity date = follow(form, DateActivity.class);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The date picker is the first child of the third child of the date label's parent.
        ViewGroup slider = (ViewGroup) ((ViewGroup) date.findViewById(R.id.textViewDate).getParent()).getChildAt(2);
        ((DatePicker) slider.getChildAt(0)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
            tomorrow.get(Calendar.DAY_OF_MONTH));
        menu(date, R.id.action_bar_save);
        handBack(form, date);
        // Now sets the end to the current time, which is before tomorrow's start.
        form.findViewById(R.id.itemEndDate).findViewById(R.id.buttonNow).performClick();
        menu(form, R.id.action_bar_save);
        // The dates' order is checked only when saving, which shows the date warning.
        assertEquals(form.getString(R.string.poi_edition_validationError_IncoherantDate), dialogMessage());

        tap(form.findViewById(R.id.itemEndDate));
        date = follow(form, DateActivity.class);
        date.findViewById(R.id.buttonNow).performClick(); // held at the start, its lower bound
        menu(date, R.id.action_bar_save);
        handBack(form, date);

        tap(form.findViewById(R.id.itemAddress));
        AddressActivity address = follow(form, AddressActivity.class);
        ((ItemEditText) address.findViewById(R.id.itemCity)).setText("Lyon");
        tap(address.findViewById(R.id.itemCountry));
        // The index of "FR" in the country code array is the item tapped in the country dialog.
        int france = Arrays.asList(address.getResources().getStringArray(R.array.countries_code)).indexOf("FR");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(france);
        menu(address, R.id.action_bar_save);
        handBack(form, address);

        menu(form, R.id.action_bar_save);
        // The place's own end date screen kept the end from falling before the start.
        Poi p = dbh.getPois(j).get(0);
        assertEquals("Old town", p.getTitle());
        assertEquals(3, p.getCategory().getCategoryId());
        assertEquals("FR", p.getAdrCountryIso());
        assertEquals("Lyon", p.getAdrCity());
        // The latitude is the one from the simulated fix.
        assertEquals(45.76, p.getLatitude(), 1e-9);
        assertTrue(p.getEndDate() >= p.getStartDate());

        // Edit: the start takes the first photo's hour, then the place is deleted.
        photo(j, p, p.getStartDate() - 3600000);
        timeline = start(JournalActivity.class, new Intent().putExtra(Constants.BUNDLE_JOURNAL, j));
        ListView lv = (ListView) timeline.findViewById(R.id.listViewPois);
        // Row 2 is the new place, below the header rows of the timeline list.
        row(lv, 2).performClick();
        // peek leaves the intent in place for follow, and keeps a copy to open a second form
        // later.
        Intent edit = shadowOf(timeline).peekNextStartedActivity();
        form = follow(timeline, PoiEditionActivity.class);
        tap(form.findViewById(R.id.itemStartDate));
        DateActivity startDate = follow(form, DateActivity.class);
        // Sets the start to the hour of the place's photo, one hour before the old start.
        startDate.findViewById(R.id.buttonHourOfPicture).performClick();
        menu(startDate, R.id.action_bar_save);
        handBack(form, startDate);
        menu(form, R.id.action_bar_save);
        // The tolerance is 60,000 ms, one minute.
        assertEquals(p.getStartDate() - 3600000, dbh.getPois(j).get(0).getStartDate() , 60000);

        // A second form with the same launching intent edits the same place, which is then
        // deleted.
        form = start(PoiEditionActivity.class, edit);
        menu(form, R.id.action_bar_delete);
        yes();
        // After confirmation, the journal has no places left.
        assertTrue(dbh.getPois(j).isEmpty());
    }
}
