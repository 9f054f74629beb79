/*
 * Robolectric tests that drive AddItemActivity through its views and check what it writes to the
 * shared "foodlist" preferences and to Item's cached list and EAN map. Each test starts the form
 * either empty or with an "editItemId" extra. It fills the form through the extension helpers,
 * presses submit or scan, and then reads the stored data back. The scanner is never really
 * launched: the test takes the intent the activity started and hands it a result, as the scan app
 * would.
 */
package at.ixdelio.foodstorage

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import at.ixdelio.foodstorage.backend.Item

import java.util.Calendar
import java.util.GregorianCalendar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddItemActivityTest {
    private lateinit var pref: SharedPreferences

    /**
     * Runs before each test, so counts such as foodItemCount being 1 after a single add hold
     * regardless of test order.
     */
    @Before
    fun clearStore() {
        pref = clearFoodStore()
    }

    /**
     * With the default intent there is no "editItemId", so the form opens in add mode; setup()
     * takes the activity through create, start and resume.
     */
    private fun start(intent: Intent = Intent(RuntimeEnvironment.getApplication(), AddItemActivity::class.java)): AddItemActivity =
            Robolectric.buildActivity(AddItemActivity::class.java, intent).setup().get()

    private fun AddItemActivity.text(id: Int) = (findViewById(id) as TextView).text.toString()

    private fun AddItemActivity.spinner(id: Int) = (findViewById(id) as Spinner).selectedItem

    /**
     * Selects by shown value; first throws if the spinner has no such entry, so a changed category
     * list fails here loudly.
     */
    private fun AddItemActivity.select(id: Int, value: String) {
        val spinner = findViewById(id) as Spinner
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == value })
        // Runs queued main-thread work so the spinner's selection handling is done before the next
        // step reads dependent views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun AddItemActivity.fill(name: String, packSize: String, amount: String) {
        (findViewById(R.id.itemNameTF) as EditText).setText(name)
        (findViewById(R.id.packSizeTF) as EditText).setText(packSize)
        (findViewById(R.id.amountTF) as EditText).setText(amount)
    }

    private fun AddItemActivity.submit() {
        (findViewById(R.id.submitButton) as View).performClick()
    }

    @Test
    fun addStoresTheItemAndFinishes() {
        val activity = start()
        activity.fill("Saft", "1", "6")
        // The super category is chosen before the sub category, because choosing it refills the
        // sub category spinner and would undo an earlier sub choice.
        activity.select(R.id.superCategorySpinner, "Getränke")
        activity.select(R.id.subCategorySpinner, "Saft")
        activity.select(R.id.unitSpinner, "l")
        (activity.findViewById(R.id.bestBeforeDP) as DatePicker).updateDate(2027, Calendar.MARCH, 15)

        activity.submit()

        assertTrue(activity.isFinishing)
        assertEquals(1, pref.getInt("foodItemCount", 0))
        // No scan happened, so the expected item carries an empty EAN.
        assertEquals(Item("Saft", "Getränke", "Saft", "", 1, "l", 6, GregorianCalendar(2027, Calendar.MARCH, 15)).toJson(),
                pref.getString("foodItem_0", null))
        // Checks only that the saved map text mentions the item, not which key it is stored under.
        assertTrue(pref.getString("eanMap", "")!!.contains("Saft"))
    }

    @Test
    fun invalidFieldsShowTheirErrorFocusTheFieldAndStoreNothing() {
        val activity = start()
        // Each case breaks exactly one field while the others are valid; "1.5" shows that pack
        // size must be a whole number, not just a positive one.
        val cases = listOf(
                Triple(arrayOf(" ", "1", "1"), R.id.itemNameTF, "Error: Name must not be empty!"),
                Triple(arrayOf("Saft", "1.5", "1"), R.id.packSizeTF, "Error: Pack Size must contain a number greater than 0!"),
                Triple(arrayOf("Saft", "1", "-2"), R.id.amountTF, "Error: Amount must contain a number greater than 0!"))
        // All cases reuse one activity; fill overwrites the three fields each round, so an earlier
        // bad value cannot leak into a later case.
        for ((fields, field, error) in cases) {
            activity.fill(fields[0], fields[1], fields[2])
            activity.submit()
            assertEquals(error, ShadowToast.getTextOfLatestToast())
            // The expected error text doubles as the failure message, so a failing case names
            // itself.
            assertTrue(error, (activity.findViewById(field) as View).isFocused)
        }
        assertFalse(activity.isFinishing)
        // The count key is never written, showing that no failed submit saved anything.
        assertFalse(pref.contains("foodItemCount"))
    }

    @Test
    fun aSuperCategoryFillsTheSubCategoriesWithItsList() {
        val activity = start()
        // Expected sizes of each super category's sub category list, e.g. three entries for
        // "Getränke".
        for ((superCategory, count) in listOf("Getränke" to 3, "Sonstiges" to 1, "Lebensmittel" to 5)) {
            activity.select(R.id.superCategorySpinner, superCategory)
            assertEquals(superCategory, count, (activity.findViewById(R.id.subCategorySpinner) as Spinner).count)
        }
    }

    @Test
    fun editShowsTheItemAndStoresItInPlaceUnderItsNewEan() {
        // Saved in this order, Saft is index 1, which is the id the form is opened with below.
        storeItems(pref, Item("Reis", "Lebensmittel", "Nudeln/Reis", "9001", 500, "g", 2, GregorianCalendar(2027, Calendar.MARCH, 15)),
                Item("Saft", "Getränke", "Saft", "4711", 1, "l", 6, GregorianCalendar(2027, Calendar.JANUARY, 5)))
        val activity = start(Intent(RuntimeEnvironment.getApplication(), AddItemActivity::class.java).putExtra("editItemId", 1))

        // In edit mode the scan label shows "EAN: " plus the stored code, and every field is
        // prefilled from the item.
        assertEquals(listOf("EAN: 4711", "Saft", "1", "6"),
                listOf(activity.text(R.id.scanStatusLabel), activity.text(R.id.itemNameTF), activity.text(R.id.packSizeTF), activity.text(R.id.amountTF)))
        assertEquals(listOf("Getränke", "Saft", "l"),
                listOf(activity.spinner(R.id.superCategorySpinner), activity.spinner(R.id.subCategorySpinner), activity.spinner(R.id.unitSpinner)))
        val date = activity.findViewById(R.id.bestBeforeDP) as DatePicker
        assertEquals(listOf(2027, Calendar.JANUARY, 5), listOf(date.year, date.month, date.dayOfMonth))

        activity.fill("Apfelsaft", "1", "4")
        (activity.findViewById(R.id.scanButton) as View).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("SCAN_RESULT", "4712"))
        activity.submit()

        // Reloading replaces the caches with what was saved, so the asserts below check storage
        // rather than memory.
        Item.loadItemList(pref)
        Item.loadEanMap(pref)
        // Still two items with the edited one at index 1: the edit replaced the entry instead of
        // appending one.
        assertEquals(listOf("Reis", "Apfelsaft"), Item.getItemList(pref).map { it.itemName })
        assertEquals("Saft", Item.getItemList(pref)[1].subCategory)
        // The old code 4711 is gone from the map, so an edit moves the item to its new EAN key.
        assertEquals(setOf("9001", "4712"), Item.getEANMap(pref).keys)
    }

    @Test
    fun scanSendsTheScanIntentAndPrefillsOrClearsTheEan() {
        storeItems(pref, Item("Saft", "Getränke", "Saft", "4711", 1, "l", 6, GregorianCalendar(2027, Calendar.JANUARY, 5)))
        val activity = start()

        (activity.findViewById(R.id.scanButton) as View).performClick()
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.action)
        assertEquals("PRODUCT_MODE", scan.intent.getStringExtra("SCAN_MODE"))
        // The request code is 0, which is the code the activity's result handling must expect.
        assertEquals(0, scan.requestCode)

        // 4711 matches the stored Saft, so name, pack size and spinners are copied from it; amount
        // stays empty because it is per purchase.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "4711"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("EAN: 4711", "Saft", "1", ""),
                listOf(activity.text(R.id.scanStatusLabel), activity.text(R.id.itemNameTF), activity.text(R.id.packSizeTF), activity.text(R.id.amountTF)))
        assertEquals(listOf("Getränke", "Saft", "l"),
                listOf(activity.spinner(R.id.superCategorySpinner), activity.spinner(R.id.subCategorySpinner), activity.spinner(R.id.unitSpinner)))

        (activity.findViewById(R.id.scanButton) as View).performClick()
        // A cancelled scan has no data intent; the label then shows the error and the EAN is
        // cleared.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Error: No valid barcode scanned!", activity.text(R.id.scanStatusLabel))
        activity.fill("Saft", "1", "2")
        activity.submit()
        // The new item is appended after the stored one, so last() is the one just added, saved
        // with an empty EAN.
        assertEquals("", Item.getItemList(pref).last().ean)
    }
}
