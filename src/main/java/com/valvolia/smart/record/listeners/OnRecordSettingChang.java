/*
 * Abstract callback whose one method subclasses implement to react to recording-parameter changes.
 */
package com.valvolia.smart.record.listeners;

/**
 * 录制参数改变的回调
 */
public abstract class OnRecordSettingChang {

    public abstract void RecordSettingChanged();
}
