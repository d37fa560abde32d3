/*
 * Stores string key-value pairs for one appid in a Room database at EC_DB_FOLDER/<appid>.db, which
 * getDatabase opens lazily and then reuses. Every read and write goes through
 * getDatabase().getDao(), except isDbExist, which checks the file on disk. concatJson flattens a
 * JSON object one level into rows, and queryJson rebuilds it with nested values returned as
 * strings.
 */
package com.quaralia.ec.core.db

import androidx.room.Room
import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.constants.ECAppletConstants.Launcher
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking

/**
 * ECDatabase 存取管理
 */
class ECDbRepository private constructor(private val appid: String) {

    companion object {
        /**
         * Each call builds a new repository with its own cached database handle, and the argument
         * becomes the appid in the file name.
         */
        fun from(dbName: String) = ECDbRepository(dbName)
    }

    @Volatile
    private var db: ECDatabase? = null

    fun getDatabase(): ECDatabase {
        //确保数据库目录存在
        val dbPath = File(Launcher.EC_DB_FOLDER)
        if (!dbPath.exists()) {
            dbPath.mkdirs()
        }
        //数据库实例不存在则创建
        val dbFileName = "${Launcher.EC_DB_FOLDER}/$appid.db"
        if (db == null) {
            db = Room.databaseBuilder(
                EpointUtil.getApplication(),
                ECDatabase::class.java,
                dbFileName
            )
                .setQueryExecutor(Executors.newSingleThreadExecutor())//执行查询任务的线程池
                .setTransactionExecutor(Executors.newCachedThreadPool())//执行事务任务的线程池
                .build()
        }
        return db!!
    }

    fun isDbExist(): Boolean {
        val dbFileName = "${Launcher.EC_DB_FOLDER}/$appid.db"
        val dbFile = File(dbFileName)
        return dbFile.exists() && dbFile.isFile
    }

    suspend fun insert(key: String, value: String) {
        getDatabase().getDao().insert(ECDbEntity(key, value))
    }

    suspend fun concatJson(json: JsonObject) {
        val entities = mutableListOf<ECDbEntity>()
        json.keySet().forEach { key ->
            val element = json[key]
            // Objects and arrays are stored as their JSON text and primitives as their string
            // form, so a value {"n":1} is stored as the text {"n":1} and a number 5 as "5".
            val value = when {
                element.isJsonObject -> {
                    element.asJsonObject.toString()
                }

                element is JsonArray -> {
                    element.asJsonArray.toString()
                }

                else -> {
                    element.asString
                }
            }
            entities.add(ECDbEntity(key, value))
        }
        getDatabase().getDao().insertAll(entities)
    }

    /**
     * Clearing first means keys absent from json do not survive, and concatJson then writes every
     * key of json; both run in one transaction, so a failed write keeps the stored data.
     */
    suspend fun replaceJson(json: JsonObject) {
        //先清空再插入
        getDatabase().runInTransaction {
            // runInTransaction takes a plain block, so runBlocking runs the suspend calls on the
            // transaction's thread.
            runBlocking {
                deleteAll()
                concatJson(json)
            }
        }
    }

    suspend fun delete(key: String): Boolean {
        return getDatabase().getDao().delete(key) > 0
    }

    suspend fun deleteAll(): Boolean {
        return getDatabase().getDao().deleteAll() > 0
    }

    suspend fun query(key: String): String {
        // Returns an empty string when the file is absent, without opening or creating the
        // database; a missing key also yields an empty string.
        if (!isDbExist()) return ""
        return getDatabase().getDao().getEntity(key)?.value ?: ""
    }

    suspend fun queryJson(): JsonObject {
        val json = JsonObject()
        getDatabase().getDao().getAll().forEach {
            // Each value is added as a string property, so a stored object comes back as its JSON
            // text, not as a nested JsonObject.
            json.addProperty(it.key, it.value)
        }
        return json
    }
}
