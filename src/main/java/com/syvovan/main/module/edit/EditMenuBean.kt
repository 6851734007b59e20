/*
 * Data for one menu row: a label, an icon resource, a click action and optional extra text.
 */
package com.syvovan.main.module.edit

class EditMenuBean(val name: String, val res: Int, val deal: () -> Unit, var text: String = "")
