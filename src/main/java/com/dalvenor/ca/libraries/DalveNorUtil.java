/*
 * Returns a uniform random double from min up to, but excluding, max.
 */
package com.dalvenor.ca.libraries;

public class DalveNorUtil {
	public static double RangedRandom(double min,double max){
		return (Math.random()*(max-min))+min;
	}
}
