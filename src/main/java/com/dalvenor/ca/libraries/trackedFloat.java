/*
 * Smooths a float toward its latest raw reading, either by repeated weighted averaging with a
 * 360-degree wrap (Buffered) or by even steps spread over Buffer calls (Linear).
 */
package com.dalvenor.ca.libraries;

public class trackedFloat {
	float last_raw;
	float raw;
	public float value;
	float avg;
	public int Buffer = 6;
	
	int LinearCount = 0;
	float step = 0;
	
	public trackedFloat(){
		
	}
	
	public trackedFloat(float init){
		value = init;
		last_raw = init;
		raw = init;
	}
	
	public void AddValue(float new_value){
		last_raw = raw;
		raw = new_value;
		
		LinearCount = Buffer;
		step = (raw - last_raw)/Buffer;
	}
	
	public float Buffered(){
		if(Math.abs(value - raw) > 200){
			if(value < raw){
				value += 360;
			}else{
				value -= 360;
			}
		}
		
		// With Buffer 6, value 0 and raw 7, this gives (0*6+7)/7 = 1.
		value = (value*Buffer + raw)/(Buffer+1);
		
		return value;
	}
	
	public float Linear(){
		if(LinearCount > 0){
			value += step;
			LinearCount--;
		}
		
		
		return value;
	}
}
