/*
 * Serializable holder of five item properties; every field starts null, setters take only non-null
 * values, and getters return null until set.
 */
package com.valvolia.smart.record.beans

import java.io.Serializable

class ListItem: Serializable{
    private var KeyWord:String?=null
    private var Value: Int?=null
    private var Class: String? =null
    private var DesCribe:String? =null
    /**
     * Null means never set, distinct from false.
     */
    private var isChoise: Boolean? =null

    fun setClass(Class: String){
        this.Class = Class
    }

    /**
     * Reads the Class field; a getter named getClass would clash with the final JVM
     * Object.getClass.
     */
    fun getItemClass(): String?{
        return Class
    }

    fun setKeyWord(KeyWord: String){
        this.KeyWord = KeyWord
    }

    fun getKeyWord(): String?{
        return KeyWord
    }

    fun setisChoise(isChoise: Boolean){
        this.isChoise = isChoise
    }

    fun getisChoise(): Boolean?{
        return isChoise
    }

    fun setValue(Value: Int){
        this.Value = Value
    }

    fun getValue(): Int?{
        return Value
    }

    fun setDesCribe(DesCribe: String){
        this.DesCribe = DesCribe
    }

    fun getDesCribe(): String?{
        return DesCribe
    }
}
