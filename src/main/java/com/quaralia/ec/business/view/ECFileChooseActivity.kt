package com.quaralia.ec.business.view

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.quaralia.core.util.common.FileSavePath
import com.quaralia.ec.business.R
import com.quaralia.ec.core.utils.ECFileUtil
import com.quaralia.ui.baseactivity.FrmBaseActivity
import java.io.File

/**
 * The file chooser of a page's io.selectFile (route "/activity/fileChoose2Activity"): the files the app keeps (its
 * storage folder and the pages' downloads). A tap picks one; with "multi" 1 several are checked and confirmed.
 * The result holds them as file Uris: the data, and the clip data when there are several.
 */
class ECFileChooseActivity : FrmBaseActivity() {

    private lateinit var files: List<File>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageControl.setTitle(getString(R.string.ec_choose_file))
        val multi = intent.getIntExtra("multi", 0) == 1
        files = listOf(FileSavePath.getStoragePath(), ECFileUtil.getAttachFolder())
            .flatMap { dir -> File(dir).walkTopDown().filter { it.isFile }.toList() }.distinct().sortedBy { it.name }
        val empty = TextView(this).apply { setText(R.string.ec_choose_file_empty); setPadding(40, 40, 40, 40) }
        val list = ListView(this).apply {
            adapter = ArrayAdapter(context, if (multi) android.R.layout.simple_list_item_multiple_choice else android.R.layout.simple_list_item_1,
                files.map { it.name })
            emptyView = empty
            if (multi) choiceMode = ListView.CHOICE_MODE_MULTIPLE
            else setOnItemClickListener { _, _, position, _ -> finishWith(listOf(files[position])) }
        }
        setLayout(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(empty)
            addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            if (multi) addView(Button(context).apply {
                setText(R.string.ec_confirm)
                setOnClickListener { finishWith(files.filterIndexed { i, _ -> list.isItemChecked(i) }) }
            })
        })
    }

    private fun finishWith(picked: List<File>) {
        if (picked.isEmpty()) return
        val uris = picked.map { Uri.fromFile(it) }
        // addressed to this app: file Uris may not leave it (API 24+)
        val data = Intent().setPackage(packageName).setData(uris[0])
        if (uris.size > 1) data.clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        setResult(RESULT_OK, data)
        finish()
    }
}
