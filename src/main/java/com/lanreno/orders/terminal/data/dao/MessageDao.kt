/*
 * Gives Room access to the messages table for listing, inserting and updating messages, and for
 * tracking read state through the countRead column.
 */
package com.lanreno.orders.terminal.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanreno.orders.terminal.data.entity.Message

@Dao
interface MessageDao {
    @Query("SELECT * FROM messages")
    fun getAll(): List<Message>

    /**
     * IGNORE skips a message whose key already exists instead of overwriting it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun save(message: Message)

    @Update
    fun update(vararg messages: Message)

    /**
     * A message counts as unread when countRead equals zero, and the oldest come first by ID.
     */
    @Query("SELECT * FROM messages WHERE countRead = 0 ORDER BY ID ASC")
    fun getUnread(): List<Message>

    /**
     * Returns every message newest first as observable LiveData, not only unread ones.
     */
    @Query("SELECT * FROM messages ORDER BY ID DESC")
    fun getAllUnread(): LiveData<List<Message>>

    @Update
    fun update(message: Message)
}
