/*
 * Builds a picture-button tag from an image code and an index; for example, buildButtonTag(12, 2)
 * returns "button_take_a_picture_vin_2".
 */
package app.livedata.util

object PictureButtonTags {

    @JvmStatic
    fun buildButtonTag(imageCode: Int, imageIndex: Int): String {
        // Only the fifteen listed codes have names; any other code leaves the name segment empty.
        val compoundId = when (imageCode) {
            3 -> "rescue"
            4 -> "loaded"
            5 -> "workshop"
            6 -> "off_loaded"
            7 -> "cancellation"
            11 -> "loading"
            12 -> "vin"
            13 -> "environment"
            14 -> "plate"
            18 -> "vehicle_check"
            19 -> "technician_and_vehicle"
            20 -> "other_special_requirements"
            21 -> "others"
            23 -> "additional_pictures"
            30 -> "vehicle_license"
            else -> ""
        }

        return "button_take_a_picture_" + compoundId + "_" + imageIndex
    }

}
