/*
 * Models a stored food item and keeps two process-wide caches of items in SharedPreferences: an
 * ordered list and a map keyed by EAN. Each item round-trips through a flat JSON object whose
 * best-before date is split into year, zero-based month and day. getItemList and getEANMap load
 * their cache lazily on first use and then return that same mutable instance. Callers change it in
 * place, and saveItemList writes both caches back through one editor. JSON errors during parsing
 * are printed and yield null, so bad entries are skipped, not thrown.
 */
package at.ixdelio.foodstorage.backend

import android.content.SharedPreferences

import java.util.Calendar
import java.util.GregorianCalendar

import org.json.JSONException
import org.json.JSONObject

class Item(var itemName: String, var superCategory: String, var subCategory: String, var ean: String,
           var packSize: Int, var unit: String, var amount: Int, var bestBefore: GregorianCalendar) {

    fun toJson(): String {
        val job = JSONObject()
        try {
            job.put("itemName", itemName)
            job.put("superCategory", superCategory)
            job.put("subCategory", subCategory)
            job.put("ean", ean)
            job.put("packSize", packSize)
            job.put("unit", unit)
            job.put("amount", amount)
            // The month is written zero-based as Calendar gives it, which matches the
            // GregorianCalendar constructor used in fromJson, so the date reads back unchanged.
            job.put("bestBeforeYear", bestBefore.get(Calendar.YEAR))
            job.put("bestBeforeMonth", bestBefore.get(Calendar.MONTH))
            job.put("bestBeforeDay", bestBefore.get(Calendar.DAY_OF_MONTH))
        } catch (e: JSONException) {
            System.err.println("ERROR, JSON EXCEPTION")
            e.printStackTrace()
        }

        return job.toString()
    }

    companion object {
        /**
         * Stay null until first loaded; the getters use null to mean not loaded yet.
         */
        private var itemList: MutableList<Item>? = null
        private var eanMap: MutableMap<String, Item>? = null

        fun fromJson(json: String): Item? {
            var item: Item? = null
            println("from JSON: <$json>")
            try {
                val job = JSONObject(json)
                // Any JSONException, including malformed text, is caught by one of the two
                // handlers and the result is null.
                item = fromJson(job)
            } catch (e: JSONException) {
                System.err.println("ERROR, JSON EXCEPTION")
                e.printStackTrace()
            }

            return item
        }

        /**
         * Every key is required; a missing key or a non-numeric value for an int field throws
         * JSONException, which is caught, so the method returns null instead of a partial Item.
         */
        fun fromJson(job: JSONObject): Item? {
            var item: Item? = null
            try {
                val itemName = job.getString("itemName")
                val superCategory = job.getString("superCategory")
                val subCategory = job.getString("subCategory")
                val ean = job.getString("ean")
                val packSize = job.getInt("packSize")
                val unit = job.getString("unit")
                val amount = job.getInt("amount")
                val bestBeforeYear = job.getInt("bestBeforeYear")
                val bestBeforeMonth = job.getInt("bestBeforeMonth")
                val bestBeforeDay = job.getInt("bestBeforeDay")
                val bestBefore = GregorianCalendar(bestBeforeYear, bestBeforeMonth, bestBeforeDay)
                item = Item(itemName, superCategory, subCategory, ean, packSize, unit, amount, bestBefore)
            } catch (e: JSONException) {
                System.err.println("ERROR, JSON EXCEPTION")
                e.printStackTrace()
            }

            return item
        }

        /**
         * Replaces the cached list with items read from keys foodItem_0 up to foodItem_(count-1).
         * Keys above the stored count are not read.
         */
        fun loadItemList(shp: SharedPreferences) {
            itemList = ArrayList()
            val itemCount = shp.getInt("foodItemCount", 0)
            if (itemCount > 0) {
                for (i in 0..itemCount - 1) {
                    // A missing key yields "{}", which lacks itemName, so fromJson returns null
                    // and the slot is skipped rather than failing the load.
                    val itemJson = shp.getString("foodItem_" + i, "{}")
                    val item = Item.fromJson(itemJson)
                    if (item != null) {
                        itemList!!.add(item)
                    }
                }
            }
        }

        /**
         * The stored value is one JSON object whose values are each an item's JSON text. A parse
         * error stops the loop, and the map keeps only the entries added before it.
         */
        fun loadEanMap(shp: SharedPreferences) {
            eanMap = HashMap()
            try {
                val eanMapStr = shp.getString("eanMap", "{}")
                val eanJsonMap = JSONObject(eanMapStr)
                for (itemEAN in eanJsonMap.keys()) {
                    println("ITEMJSON: " + eanJsonMap.get(itemEAN).toString())
                    val item = fromJson(eanJsonMap.get(itemEAN).toString())
                    if (item != null) {
                        // The map key comes from the parsed item's own ean, not the stored key. If
                        // two entries share an ean, the later one replaces the earlier.
                        eanMap!!.put(item.ean, item)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * Both itemList and eanMap must already be loaded, or the non-null assertions here and in
         * saveEanMap throw.
         */
        fun saveItemList(shp: SharedPreferences) {
            val edt = shp.edit()
            edt.putInt("foodItemCount", itemList!!.size)
            var i = 0
            // Items are numbered from 0 in list order, matching the keys loadItemList reads back.
            for (item in itemList!!) {
                edt.putString("foodItem_" + i, item.toJson())
                i++
            }
            saveEanMap(edt)
            edt.apply()
            edt.commit()
        }

        private fun saveEanMap(edt: SharedPreferences.Editor) {
            val eanJsonMap = JSONObject()
            for (item in eanMap!!.values) {
                try {
                    // Stores the item's JSON as a string value, so on load it must be parsed a
                    // second time, as loadEanMap does.
                    eanJsonMap.put(item.ean, item.toJson())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            edt.putString("eanMap", eanJsonMap.toString())
        }

        /**
         * Loads from preferences only on the first call. Later calls return the cached list even
         * if preferences changed.
         */
        fun getItemList(shp: SharedPreferences): MutableList<Item> {
            if (itemList == null) {
                Item.loadItemList(shp)
            }
            return itemList!!
        }

        fun getEANMap(shp: SharedPreferences): MutableMap<String, Item> {
            if (eanMap == null) {
                Item.loadEanMap(shp)
            }
            return eanMap!!
        }
    }
}
