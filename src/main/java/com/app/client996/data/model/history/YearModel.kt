/*
 * Holds a year's label as a string together with its list of Month entries.
 */
package com.app.client996.data.model.history

import java.util.ArrayList

data class YearModel(val months : ArrayList<Month>,val year : String)
