package com.example

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.AppDatabase
import com.example.data.model.CommitmentEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** The app from MainActivity, as a device starts it. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AppFlowTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val app = Robolectric.buildActivity(MainActivity::class.java)

    @Before fun start() { app.setup() }

    @After fun tearDown() = resetAppState()

    private fun waitForText(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Onboarding to the last slide, then an offline vault with a PIN lock. */
    private fun setUpOfflineVault() {
        repeat(5) { rule.onNodeWithText("Next").performClick() }
        rule.onNodeWithText("Vault Name").performScrollTo().performTextInput("Home")
        rule.onNodeWithText("Vault PIN").performScrollTo().performTextInput("2468")
        rule.onNodeWithText("Lock app with PIN").performScrollTo().performClick()
        rule.onNodeWithText("Create Offline Vault").performScrollTo().performClick()
        waitForText("Add due")
    }

    @Test fun offlineVaultLeadsToDashboardWhereADueIsAddedAndListed() {
        setUpOfflineVault()
        rule.onNodeWithText("Hello, Home").assertExists()
        rule.onNodeWithText("Add due").performClick()
        rule.onNodeWithText("Title").performTextInput("Water bill")
        rule.onNodeWithText("Amount").performTextInput("40")
        rule.onNodeWithText("Save").performScrollTo().performClick()
        waitForText("Added \"Water bill\"")
        rule.onNodeWithTag("bottom_menu_item_commitments").performClick()
        waitForText("Water bill")
        assertEquals("Water bill", runBlocking { AppDatabase.getDatabase(context).commitmentDao().getAllCommitmentsList() }.single().title)
    }

    @Test fun backgroundLocksTheAppAndThePinUnlocksIt() {
        setUpOfflineVault()
        app.pause().stop()
        app.restart().start().resume()
        waitForText("Enter PIN")
        rule.onNodeWithText("Enter PIN").performTextInput("1111")
        rule.onNodeWithText("Unlock").performClick()
        rule.onNodeWithText("Incorrect PIN.").assertExists()
        rule.onNodeWithText("Enter PIN").performTextInput("2468")
        rule.onNodeWithText("Unlock").performClick()
        waitForText("Add due")
    }

    @Test fun commitmentDeepLinkOpensItsSheetInTheRunningApp() {
        setUpOfflineVault()
        val id = runBlocking {
            AppDatabase.getDatabase(context).commitmentDao().insert(CommitmentEntity(title = "Gym fee", dueDateTimeMillis = System.currentTimeMillis(), amount = 25.0))
        }
        app.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("remindesk://commitment?id=$id")))
        waitForText("No payments recorded yet")
        rule.onNodeWithText("Add Payment").assertExists()
    }
}
