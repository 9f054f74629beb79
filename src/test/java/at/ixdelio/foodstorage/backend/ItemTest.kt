/*
 * Tests that items saved to the preferences come back intact once the caches are reloaded, and
 * that a stored entry missing fields is dropped while loading.
 */
package at.ixdelio.foodstorage.backend

import at.ixdelio.foodstorage.clearFoodStore
import at.ixdelio.foodstorage.storeItems

import java.util.Calendar
import java.util.GregorianCalendar

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItemTest {
    @Test
    fun savedItemsLoadAgainOnceTheCacheIsGone() {
        val pref = clearFoodStore()
        storeItems(pref, Item("Reis", "Lebensmittel", "Nudeln/Reis", "9001", 500, "g", 2, GregorianCalendar(2027, Calendar.JANUARY, 31)))

        // Reloading discards the cached list and map, so the reads below see only what was written
        // to the preferences.
        Item.loadItemList(pref)
        Item.loadEanMap(pref)

        val item = Item.getItemList(pref).single()
        assertEquals(listOf("Reis", "Lebensmittel", "Nudeln/Reis", "9001", 500, "g", 2),
                listOf(item.itemName, item.superCategory, item.subCategory, item.ean, item.packSize, item.unit, item.amount))
        // GregorianCalendar equality also compares time fields, so the date must come back at
        // midnight as built.
        assertEquals(GregorianCalendar(2027, Calendar.JANUARY, 31), item.bestBefore)
        assertEquals("Reis", Item.getEANMap(pref)["9001"]!!.itemName)
    }

    @Test
    fun anEntryThatLacksKeysIsSkipped() {
        val pref = clearFoodStore()
        storeItems(pref, Item("Saft", "Getränke", "Saft", "4711", 1, "l", 6, GregorianCalendar(2027, Calendar.MARCH, 1)))
        // The count now claims three entries: entry 1 holds only a name and entry 2 does not
        // exist, and loading keeps neither.
        pref.edit().putInt("foodItemCount", 3).putString("foodItem_1", "{\"itemName\":\"Wasser\"}").commit()

        Item.loadItemList(pref)

        assertEquals(listOf("Saft"), Item.getItemList(pref).map { it.itemName })
    }
}
