package com.quaralia.ec.core.db

import androidx.room.Room
import com.google.gson.JsonObject
import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.constants.ECAppletConstants.Launcher
import java.io.File

/**
 * Blocking access to the same store as [ECDbRepository] (<EC_DB_FOLDER>/<name>.db), for code that
 * already runs off the main thread; one database per store name is kept open.
 */
class ECKVRepository private constructor(private val name: String) {

    companion object {
        private val databases = HashMap<String, ECDatabase>()

        fun from(name: String) = ECKVRepository(name)
    }

    private val dbFile = File(Launcher.EC_DB_FOLDER, "$name.db")

    private fun dao(): ECDbDao = synchronized(databases) {
        databases.getOrPut(dbFile.absolutePath) {
            File(Launcher.EC_DB_FOLDER).mkdirs()
            Room.databaseBuilder(EpointUtil.getApplication(), ECDatabase::class.java, dbFile.absolutePath).build()
        }
    }.getDao()

    /**
     * "" when the key (or the store) is absent.
     */
    fun query(key: String): String = if (!dbFile.exists()) "" else dao().getEntity(key)?.value ?: ""

    fun insert(key: String, value: String) = dao().insert(ECDbEntity(key, value))

    fun delete(key: String) = dao().delete(key) > 0

    /**
     * Replaces the whole store with the keys of [json] (objects and arrays as their JSON text).
     */
    fun replaceJson(json: JsonObject) {
        dao().deleteAll()
        dao().insertAll(json.keySet().filter { !json[it].isJsonNull }.map {
            val element = json[it]
            ECDbEntity(it, if (element.isJsonPrimitive) element.asString else element.toString())
        })
    }
}
