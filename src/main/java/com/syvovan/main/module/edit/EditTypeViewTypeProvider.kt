/*
 * Supplies a new EditTypeViewType each time this zero-argument function is invoked.
 */
package com.syvovan.main.module.edit

private object EditTypeViewTypeProvider : () -> EditTypeViewType {
    override fun invoke(): EditTypeViewType {
        return EditTypeViewType()
    }
}
