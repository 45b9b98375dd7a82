/*
 * Checks the parser's static rules with hand-written JSON and no server. The rules covered are biz
 * codes mapped to types, the score rows of each type with their running mean, and the rows built
 * from a work's source. Each test feeds a literal string straight into one parser entry point and
 * compares the rows it returns. A change in one type's branch therefore shows up as a wrong id
 * list or a wrong total.
 */
package jobs.homework

import com.lanvifen.wisdomclassstu.homework.parse.WisdomResultParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** WisdomResultParser's per-type rules: biz codes, running totals, which rows count, dialogue roles. */
@RunWith(RobolectricTestRunner::class)
class ResultParserRulesTest {

    @Test
    fun bizCodesLongAndShortMapToOneTypeAndUnknownIsRefused() {
        // Where a type has both a long code and a three-digit short code, both are listed:
        // "2020100010008" and "005" both give 101. "999" is an unknown code and must give -1.
        val codes = mapOf("2020100010008" to 101, "005" to 101, "2020100520005" to 103, "003" to 103,
            "2020101520006" to 106, "520" to 106, "2020100620006" to 102, "019" to 114, "001" to 116,
            "011" to 117, "009" to 118, "008" to 119, "999" to -1)
        // The code is the assertion message, so a failure names the code that mapped wrong.
        codes.forEach { (code, type) -> assertEquals(code, type, WisdomResultParser.typeForCode(code)) }
        assertFalse(WisdomResultParser.isSupportedType(-1))
        // An unsupported type yields an empty list rather than an exception, even when both inputs
        // are valid empty arrays.
        assertTrue(WisdomResultParser.parseResultByType("[]", "[]", -1, "").isEmpty())
        assertNull(WisdomResultParser.parseByType("{}", 116)) // only word and dialogue sources are parsed here
    }

    @Test
    fun localAnswersGiveOneRowEachAndTheLastRowCarriesTheMean() {
        // a row without a score still counts in the mean
        val dialogue = WisdomResultParser.parseScoresByType(
            """[{"id":"1","score":"80"},{"id":"2"},{"id":"3","score":"91"}]""", 103)
        // The row without a score keeps its place, so the ids stay in input order.
        assertEquals(listOf("1", "2", "3"), dialogue.map { it.id })
        // Worked: (80 + 0 + 91) / 3 = 57. The missing score counts as 0, and the divisor is all
        // three rows.
        assertEquals("57", dialogue.last().totalScore)
        // target sentences: the groups are flattened
        val target = WisdomResultParser.parseScoresByType(
            """[{"id":"g1","sentence":[{"id":"a","score":"80"},{"id":"b","score":"60"}]},{"id":"g2","sentence":[{"id":"c","score":"100"}]}]""", 119)
        assertEquals(listOf("a", "b", "c"), target.map { it.id })
        // The flattened rows a, b and c give (80 + 60 + 100) / 3 = 80 on the last row.
        assertEquals("80", target.last().totalScore)
        // oral answers: each question's items in turn
        val oral = WisdomResultParser.parseScoresByType(
            """[{"id":"q1","ans":[{"id":"i1","score":60,"answer":["a"]},{"id":"i2","score":80}]},{"id":"q2","ans":[{"id":"i3","score":90}]}]""", 114)
        // The expected totals fit a running mean over the items of the questions reached so far.
        // After i1 it is 60 / 2 = 30, since q1 has two items. After i2 it is 140 / 2 = 70. After
        // i3 it is 230 / 3 ≈ 76.7, shown as 77.
        assertEquals(listOf("30", "70", "77"), oral.map { it.totalScore })
        // An item's answer array is carried onto its row.
        assertEquals(listOf("a"), oral.first().answer)
        // find & read: only the true sentences (avilable_text) are scored, not the wrong picks
        val find = WisdomResultParser.parseScoresByType(
            """[{"id":"g1","text":[{"id":"x1"},{"id":"x2"}],"avilable_text":[{"id":"x1","score":"70"}]}]""", 116)
        // x2 appears only in text, so it gets no row; x1 is scored from its avilable_text entry.
        assertEquals(listOf("x1"), find.map { it.id })
        assertEquals("70", find.single().totalScore)
    }

    @Test
    fun wordsAndDialogueLinesAreReadFromTheWorkSource() {
        // The word list arrives as a JSON string inside the JSON object, hence the escaped quotes.
        val words = WisdomResultParser.parseByType(
            """{"word_list":"[{\"id\":\"1\",\"text\":\"apple\",\"realtext\":\"apple\",\"duration\":\"2500\"}]"}""", 101)!!
        // The single duration value of 2500 fills both keep and record_duration.
        assertEquals(2500, words.single().keep)
        assertEquals(2500, words.single().record_duration)
        val lines = WisdomResultParser.parseByType("""{"text":"{\"roles\":{\"A\":\"\",\"B\":\"\"},\"scenes\":{\"txt\":\"park\"},\"sentence\":[
            {\"id\":\"1\",\"role\":\"A\"},{\"id\":\"2\",\"role\":\"B\"},{\"id\":\"3\",\"role\":\"A\"}]}"}""", 103)!!
        // The first role listed reads "0" and the second "1", and each line follows its own role,
        // so the third line, back on A, is "0" again.
        assertEquals(listOf("0", "1", "0"), lines.map { it.isLeft })
        // Lines of one role share a resource id, different roles get different ones, and all of
        // them fall within 1..5.
        assertEquals(lines[0].resourceId, lines[2].resourceId)
        assertNotEquals(lines[0].resourceId, lines[1].resourceId)
        assertTrue(lines.all { it.resourceId in 1..5 })
    }
}
