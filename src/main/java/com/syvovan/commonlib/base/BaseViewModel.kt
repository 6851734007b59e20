/*
 * Empty ViewModel base that adds no behaviour of its own.
 */
package com.syvovan.commonlib.base

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
