/*
 * Holds fully qualified class names in a mutable companion array that other code can read or
 * replace.
 */
package com.syvovan.componentlib.constant

class AppConfig {
     companion object {
         var apps : Array<String> = arrayOf(
                 "com.syvovan.main.app.MainApp",
                 "com.syvovan.web.app.WebApp",
                 "com.valrivel.analyze.app.AnalyzeApp",
                 "com.valrivel.commonmodel.app.ModelApp"
         )
     }
 }
