package com.valrivel.commonmodel.database

import com.valrivel.commonmodel.app.ModelApp
import com.valrivel.commonmodel.database.bean.User
import com.valrivel.commonmodel.database.bean.VideoDraft
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseManagerTest {
    @Before
    fun setUp() {
        ModelApp().initApplication(RuntimeEnvironment.getApplication())
    }

    private fun user(id: Int, token: String?) = User().apply { userid = id; this.token = token }

    @Test
    fun usersAreStoredReadUpdatedAndDeleted() {
        val dao = DatabaseManager.instance.getUserDao()
        dao.deleteAll()
        dao.insert(user(7, "t7"))
        assertEquals("t7", dao.findUserById(7)!!.token)
        dao.updateOrInsert(user(7, null).apply { nickname = "n"; isvip = 1 })
        val stored = dao.getFirst()!!
        assertEquals(listOf("n", null, 1), listOf(stored.nickname, stored.token, stored.isvip))
        // an unknown id replaces every stored user
        dao.updateOrInsert(user(8, "t8"))
        assertEquals(listOf(8), dao.getAll().map { it.userid })
        dao.delete(user(8, null))
        assertNull(dao.getFirst())
    }

    @Test
    fun draftsAreStoredNewestFirstUpdatedAndDeleted() {
        val dao = DatabaseManager.getInstance().getVideoDraftDao()
        dao.getAll().forEach(dao::delete)
        dao.insert(VideoDraft().apply { draft = "old"; time = 1 })
        dao.insert(VideoDraft().apply { draft = "new"; time = 2 })
        val drafts = dao.getAll()
        assertEquals(listOf("new", "old"), drafts.map { it.draft })
        dao.update(drafts[1].apply { draft = "old2"; time = 3 })
        dao.delete(drafts[0])
        assertEquals(listOf("old2" to 3L), dao.getAll().map { it.draft to it.time })
    }
}
