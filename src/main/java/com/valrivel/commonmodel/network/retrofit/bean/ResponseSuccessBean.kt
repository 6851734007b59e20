/*
 * An empty class that declares no fields, methods or behaviour.
 */
package com.valrivel.commonmodel.network.retrofit.bean

class ResponseSuccessBean {

}
