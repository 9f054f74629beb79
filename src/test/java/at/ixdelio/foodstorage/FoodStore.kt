package at.ixdelio.foodstorage

import android.content.Context
import android.content.SharedPreferences

import at.ixdelio.foodstorage.backend.Item

import org.robolectric.RuntimeEnvironment

/** Empties the stored food list and Item's cached list and EAN map, which outlive one test. */
fun clearFoodStore(): SharedPreferences {
    val pref = RuntimeEnvironment.getApplication().getSharedPreferences("at.ixdelio.foodstorage.foodlist", Context.MODE_PRIVATE)
    pref.edit().clear().commit()
    Item.loadItemList(pref)
    Item.loadEanMap(pref)
    return pref
}

/** Stores the items as the form does: in the item list and, by EAN, in the EAN map. */
fun storeItems(pref: SharedPreferences, vararg items: Item) {
    for (item in items) {
        Item.getItemList(pref).add(item)
        Item.getEANMap(pref).put(item.ean, item)
    }
    Item.saveItemList(pref)
}
