/*
 * Collects an item's name, categories, pack size, unit, amount and best-before date through a
 * form, which can be prefilled from a stored item or from an earlier item with the same scanned
 * EAN. onCreate finds the views, fills the spinners and, when given an item index extra, loads
 * that item into the form. onScanBarcode starts a scanner, and onActivityResult uses its result to
 * set ean and copy known details. onSubmit checks the text fields, then either builds a new Item
 * or overwrites the loaded one, updates the EAN map and item list that Item gives for the
 * preferences, calls saveItemList and closes the activity.
 */
package at.ixdelio.foodstorage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import at.ixdelio.foodstorage.backend.Item

import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Form for creating a new Item or, when started with an "editItemId" extra, editing an existing
 * one; results are stored in the "at.ixdelio.foodstorage.foodlist" preferences.
 */
class AddItemActivity : Activity() {
    private var superCategorySpinner: Spinner? = null
    private var superCatOptions: MutableList<String>? = null
    private var subCategorySpinner: Spinner? = null
    private var subCatOptions: MutableList<String>? = null
    private var packSizeTF: EditText? = null
    private var unitSpinner: Spinner? = null
    private var amountTF: EditText? = null

    private var units: MutableList<String>? = null
    private var itemNameTF: EditText? = null
    private var bestBeforeDP: DatePicker? = null
    /**
     * EAN of the current item. It starts empty, is set by a loaded item or a successful scan, and
     * is cleared again when a scan is cancelled; onSubmit stores it on the item and uses it as the
     * EAN map key.
     */
    private var ean = ""
    /**
     * Item taken from the stored list in onCreate when editing; null means onSubmit creates a new
     * Item instead of changing this one.
     */
    private var editItem: Item? = null

    /**
     * Builds the super category list once, then always rebuilds the sub category list to match the
     * current super category selection, keeping the selected sub category if the new list holds it.
     * A selection other than the three listed strings leaves the sub category spinner empty.
     */
    private fun setupCategories() {
        // superCatOptions is null only on the first call, so the super spinner's adapter is set
        // once and later calls keep its selection.
        if (superCatOptions == null) {
            superCatOptions = ArrayList()
            superCatOptions!!.add("Lebensmittel")
            superCatOptions!!.add("Getränke")
            superCatOptions!!.add("Sonstiges")
            superCategorySpinner!!.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, superCatOptions!!)
        }
        val selection = superCategorySpinner!!.selectedItem as String
        // Read before the adapter is replaced so the previous sub category can be restored; on the
        // first call the sub spinner has no adapter yet, so this is null and nothing is restored.
        val selectedSubCategory = subCategorySpinner!!.selectedItem
        subCatOptions = ArrayList()
        if (selection == "Lebensmittel") {
            subCatOptions!!.add("Konserven")
            subCatOptions!!.add("Nudeln/Reis")
            subCatOptions!!.add("Süßigkeiten")
            subCatOptions!!.add("Müsli")
            subCatOptions!!.add("Sonstiges")
        } else if (selection == "Getränke") {
            subCatOptions!!.add("Wasser")
            subCatOptions!!.add("Saft")
            subCatOptions!!.add("Sonstiges")
        } else if (selection == "Sonstiges") {
            subCatOptions!!.add("Sonstiges")
        }
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, subCatOptions!!)
        subCategorySpinner!!.adapter = adapter
        if (subCatOptions!!.contains(selectedSubCategory)) {
            subCategorySpinner!!.setSelection(subCatOptions!!.indexOf(selectedSubCategory))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_item)

        itemNameTF = findViewById(R.id.itemNameTF) as EditText
        superCategorySpinner = findViewById(R.id.superCategorySpinner) as Spinner
        subCategorySpinner = findViewById(R.id.subCategorySpinner) as Spinner
        packSizeTF = findViewById(R.id.packSizeTF) as EditText
        unitSpinner = findViewById(R.id.unitSpinner) as Spinner
        amountTF = findViewById(R.id.amountTF) as EditText
        bestBeforeDP = findViewById(R.id.bestBeforeDP) as DatePicker

        setupCategories()

        units = ArrayList()
        units!!.add("g")
        units!!.add("kg")
        units!!.add("ml")
        units!!.add("l")
        units!!.add("pcs")
        unitSpinner!!.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, units!!)
        // Attached after the first setupCategories call; each later change of super category
        // rebuilds the sub category list.
        superCategorySpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                setupCategories()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }

        // -1 is the default when no "editItemId" extra was passed, so only a non-negative value
        // switches the form into edit mode, and that value is used directly as an index into the
        // list from Item.getItemList.
        val editItemID = intent.getIntExtra("editItemId", -1)
        if (editItemID >= 0) {
            val pref = getSharedPreferences("at.ixdelio.foodstorage.foodlist", Context.MODE_PRIVATE)
            val list = Item.getItemList(pref)
            editItem = list[editItemID]
            ean = editItem!!.ean
            (findViewById(R.id.scanStatusLabel) as TextView).text = "EAN: " + ean
            itemNameTF!!.setText(editItem!!.itemName)
            superCategorySpinner!!.setSelection(superCatOptions!!.indexOf(editItem!!.superCategory))
            // Called directly so that subCatOptions already matches the item's super category
            // before its sub category is looked up; otherwise indexOf would search the list built
            // for the previous selection.
            setupCategories()
            subCategorySpinner!!.setSelection(subCatOptions!!.indexOf(editItem!!.subCategory))
            println("Subcat: " + subCategorySpinner!!.selectedItem)
            packSizeTF!!.setText("" + editItem!!.packSize)
            unitSpinner!!.setSelection(units!!.indexOf(editItem!!.unit))
            amountTF!!.setText("" + editItem!!.amount)
            // Calendar fields go straight into the picker because both use zero-based months, e.g.
            // March is 2 in each; onSubmit relies on the same mapping in the other direction.
            bestBeforeDP!!.updateDate(editItem!!.bestBefore.get(Calendar.YEAR), editItem!!.bestBefore.get(Calendar.MONTH), editItem!!.bestBefore.get(Calendar.DAY_OF_MONTH))
        }
    }

    fun onScanBarcode(view: View) {
        // Action of the ZXing barcode scanner; PRODUCT_MODE asks for product barcodes, and request
        // code 0 is the one onActivityResult checks for.
        val intent = Intent("com.google.zxing.client.android.SCAN")
        intent.putExtra("SCAN_MODE", "PRODUCT_MODE")
        startActivityForResult(intent, 0)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        println("Received Activity Result: " + resultCode)
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                val contents = intent!!.getStringExtra("SCAN_RESULT")
                val format = intent.getStringExtra("SCAN_RESULT_FORMAT")
                println("Contents: '$contents'; Format: '$format'")
                ean = contents
                (findViewById(R.id.scanStatusLabel) as TextView).text = "EAN: " + contents
                val pref = getSharedPreferences("at.ixdelio.foodstorage.foodlist", Context.MODE_PRIVATE)
                // If an item with this EAN is found in the map, its name, categories, pack size
                // and unit are copied into the form; amount and best-before date are left for the
                // user to enter.
                val eanMap = Item.getEANMap(pref)
                if (eanMap.containsKey(ean)) {
                    val item = eanMap[ean]!!
                    itemNameTF!!.setText(item.itemName)
                    superCategorySpinner!!.setSelection(superCatOptions!!.indexOf(item.superCategory))
                    // As in onCreate, the sub categories are rebuilt for the new super category
                    // before the stored sub category's index is looked up.
                    setupCategories()
                    subCategorySpinner!!.setSelection(subCatOptions!!.indexOf(item.subCategory))
                    packSizeTF!!.setText("" + item.packSize)
                    unitSpinner!!.setSelection(units!!.indexOf(item.unit))
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                (findViewById(R.id.scanStatusLabel) as TextView).text = "Error: No valid barcode scanned!"
                ean = ""
            }
        }

    }

    fun onSubmit(view: View): Boolean {
        // The trim predicate drops spaces and control characters, so a name made only of
        // whitespace counts as empty. Each failed check shows a toast, focuses the field and
        // returns false before anything is stored.
        if (itemNameTF!!.text.toString().trim { it <= ' ' }.length == 0) {
            Toast.makeText(this, "Error: Name must not be empty!", Toast.LENGTH_LONG).show()
            itemNameTF!!.requestFocus()
            return false
        }
        // "\\d+" allows digits only, so parseInt below never sees a sign or decimal point, and a
        // digit string beyond the Int range is rejected like any other invalid number.
        if (!packSizeTF!!.text.toString().matches("\\d+".toRegex()) || packSizeTF!!.text.toString().toIntOrNull() == null) {
            Toast.makeText(this, "Error: Pack Size must contain a number greater than 0!", Toast.LENGTH_LONG).show()
            packSizeTF!!.requestFocus()
            return false
        }
        // Same digits-only and Int-range test as for pack size.
        if (!amountTF!!.text.toString().matches("\\d+".toRegex()) || amountTF!!.text.toString().toIntOrNull() == null) {
            Toast.makeText(this, "Error: Amount must contain a number greater than 0!", Toast.LENGTH_LONG).show()
            amountTF!!.requestFocus()
            return false
        }
        if (editItem == null) {
            val item = Item(itemNameTF!!.text.toString(), superCategorySpinner!!.selectedItem.toString(),
                    subCategorySpinner!!.selectedItem.toString(), ean,
                    Integer.parseInt(packSizeTF!!.text.toString()), unitSpinner!!.selectedItem.toString(),
                    Integer.parseInt(amountTF!!.text.toString()),
                    GregorianCalendar(bestBeforeDP!!.year, bestBeforeDP!!.month, bestBeforeDP!!.dayOfMonth)
            )
            println(">Best before: " + bestBeforeDP!!.year + "/" + bestBeforeDP!!.month + "/" + bestBeforeDP!!.dayOfMonth)
            val pref = getSharedPreferences("at.ixdelio.foodstorage.foodlist", Context.MODE_PRIVATE)
            val eanMap = Item.getEANMap(pref)
            // The new item is put into the EAN map under the current ean, so onActivityResult can
            // find it by that code, and it is appended to the item list before saveItemList is
            // called.
            eanMap.put(ean, item)
            Item.getItemList(pref).add(item)
            Item.saveItemList(pref)
            Toast.makeText(this, "Submitted: " + item.toJson(), Toast.LENGTH_SHORT).show()
        } else {
            val pref = getSharedPreferences("at.ixdelio.foodstorage.foodlist", Context.MODE_PRIVATE)
            val eanMap = Item.getEANMap(pref)
            // The entry under the old EAN is removed before ean is written to the item, so after
            // the put below the edited item is keyed only by its current EAN.
            eanMap.remove(editItem!!.ean)
            // Fields are written into the object taken from the list in onCreate, so this branch
            // adds no new entry to the list.
            editItem!!.itemName = itemNameTF!!.text.toString()
            editItem!!.superCategory = superCategorySpinner!!.selectedItem.toString()
            editItem!!.subCategory = subCategorySpinner!!.selectedItem.toString()
            editItem!!.ean = ean
            editItem!!.packSize = Integer.parseInt(packSizeTF!!.text.toString())
            editItem!!.unit = unitSpinner!!.selectedItem.toString()
            editItem!!.amount = Integer.parseInt(amountTF!!.text.toString())
            editItem!!.bestBefore = GregorianCalendar(bestBeforeDP!!.year, bestBeforeDP!!.month, bestBeforeDP!!.dayOfMonth)
            println("xBest before: " + bestBeforeDP!!.year + "/" + bestBeforeDP!!.month + "/" + bestBeforeDP!!.dayOfMonth)
            println("=Best before: " + editItem!!.bestBefore.get(Calendar.YEAR) + "/" + editItem!!.bestBefore.get(Calendar.MONTH) + "/" + editItem!!.bestBefore.get(Calendar.DAY_OF_MONTH))
            eanMap.put(ean, editItem!!)
            Item.getItemList(pref)
            Item.saveItemList(pref)
            Toast.makeText(this, "Submitted: " + editItem!!.toJson(), Toast.LENGTH_SHORT).show()
        }
        // The activity closes only after a save; every failed check returns earlier and leaves the
        // form open.
        finish()
        return true
    }

}
