/*
 * Lists the answer choices, each valued as its own name except NONE, whose value is null; Answer
 * persists the name, not the value.
 */
package app.data.model

enum class AnswerOption(val value: String?) {
    NONE(null),
    YES("YES"),
    NO("NO"),
    OIL_LEAK("OIL_LEAK"),
    WATER_LEAK("WATER_LEAK"),
    ODOR("ODOR"),
    ANXILIARY_WHEELS("ANXILIARY_WHEELS"),
    SWIVEL_WHEELS("SWIVEL_WHEELS"),
    DAY_TIME("DAY_TIME"),
    NIGHT_TIME("NIGHT_TIME"),
    RAINY("RAINY"),
    DIRTY("DIRTY"),
    SNOWY("SNOWY")
}
