package at.ixdelio.foodstorage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import at.ixdelio.foodstorage.backend.FoodTableDataAdapter
import at.ixdelio.foodstorage.backend.Item

import de.codecrafters.tableview.TableView
import de.codecrafters.tableview.listeners.TableDataClickListener

/**
 * List screen: shows the stored items in a table; the add button opens an empty AddItemActivity
 * and a click on a row opens it with "editItemId" set to that row's index.
 */
class MainActivity : Activity() {
    private var tableDataAdapter: FoodTableDataAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        @Suppress("UNCHECKED_CAST")
        val tableView = findViewById(R.id.tableView) as TableView<Item>
        val pref = getSharedPreferences("at.ixdelio.foodstorage.foodlist", Context.MODE_PRIVATE)
        tableDataAdapter = FoodTableDataAdapter(this, Item.getItemList(pref), tableView)
        tableView.setColumnCount(4)
        tableView.setDataAdapter(tableDataAdapter!!)
        tableView.addDataClickListener(TableDataClickListener { rowIndex, _ ->
            val intent = Intent(this, AddItemActivity::class.java)
            intent.putExtra("editItemId", rowIndex)
            startActivity(intent)
        })
    }

    override fun onResume() {
        super.onResume()
        // Back from the form, the table shows the list as it now is.
        tableDataAdapter!!.notifyDataSetChanged()
    }

    fun onAddItem(view: View) {
        startActivity(Intent(this, AddItemActivity::class.java))
    }
}
