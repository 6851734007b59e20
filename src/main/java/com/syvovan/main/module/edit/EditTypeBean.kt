/*
 * One single-choice option: its label and the action run when it is picked.
 */
package com.syvovan.main.module.edit

class EditTypeBean(val text: String, val deal: () -> Unit)
