/*
 * Robolectric tests of the list screen. Each test reads the table back as rows of cell texts and
 * follows the intents the screen starts. A shared setup stores two items first, so Reis is row 0
 * and Saft is row 1.
 */
package at.ixdelio.foodstorage

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import at.ixdelio.foodstorage.backend.Item

import java.util.Calendar
import java.util.GregorianCalendar

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun storeReisAndSaft() {
        val pref = clearFoodStore()
        storeItems(pref, Item("Reis", "Lebensmittel", "Nudeln/Reis", "9001", 500, "g", 2, GregorianCalendar(2027, Calendar.MARCH, 15)),
                Item("Saft", "Getränke", "Saft", "4711", 1, "l", 6, GregorianCalendar(2027, Calendar.JANUARY, 5)))
    }

    /** Starts the activity that the manifest declares for the launcher, as Android does. */
    private fun launch(): ActivityController<Activity> {
        val app = RuntimeEnvironment.getApplication()
        // Resolving the launcher from the manifest makes these tests fail if MainActivity is no
        // longer the launch activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(activityClass, intent).setup()
    }

    private fun rows(activity: Activity): List<List<String>> {
        // Every child of the table is a data row and every child of a row is one TextView cell, so
        // rows() yields plain texts.
        val table = activity.findViewById(R.id.tableView) as LinearLayout
        return (0 until table.childCount).map { row ->
            val cells = table.getChildAt(row) as LinearLayout
            (0 until cells.childCount).map { (cells.getChildAt(it) as TextView).text.toString() }
        }
    }

    @Test
    fun theLauncherShowsOneRowPerStoredItem() {
        // Cells read name, "super sub", "amount*packSize unit" and "day.month.year" with months
        // from 1, e.g. 2 packs of 500 g best before 15 March 2027 give "2*500 g" and "15.3.2027".
        assertEquals(listOf(listOf("Reis", "Lebensmittel Nudeln/Reis", "2*500 g", "15.3.2027"),
                listOf("Saft", "Getränke Saft", "6*1 l", "5.1.2027")), rows(launch().get()))
    }

    @Test
    fun aRowClickEditsThatItemAndTheTableShowsTheChange() {
        val main = launch()
        (main.get().findViewById(R.id.tableView) as LinearLayout).getChildAt(1).performClick()
        val edit = shadowOf(main.get()).nextStartedActivity
        assertEquals(1, edit.getIntExtra("editItemId", -1))
        // Pause and stop mirror the list going to the background while the form is open.
        main.pause().stop()

        val form = Robolectric.buildActivity(AddItemActivity::class.java, edit).setup().get()
        (form.findViewById(R.id.amountTF) as EditText).setText("4")
        (form.findViewById(R.id.submitButton) as View).performClick()
        // Resuming calls onResume, which redraws the table from the shared item list, so the
        // form's save becomes visible without restarting the screen.
        main.restart().start().resume()

        assertEquals(listOf("Saft", "Getränke Saft", "4*1 l", "5.1.2027"), rows(main.get())[1])
    }

    @Test
    fun theAddButtonOpensAnEmptyForm() {
        val main = launch().get()
        (main.findViewById(R.id.addItemButton) as View).performClick()
        val add = shadowOf(main).nextStartedActivity
        assertEquals(AddItemActivity::class.java.name, add.component!!.className)
        // Without the extra the form opens in add mode.
        assertEquals(false, add.hasExtra("editItemId"))
    }
}
