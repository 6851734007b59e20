/*
 * Pairs a speed step's label with its multiplier value.
 */
package com.syvovan.main.module.edit.speed

class SpeedBean(val text: String, val value: Float)
