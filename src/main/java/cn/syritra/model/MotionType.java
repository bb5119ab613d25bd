/*
 * Ordinals follow declaration order: WALKING 0, RUNNING 1, BICYCLING 2.
 */
package cn.syritra.model;

/**
 * 运动种类
 */
public enum MotionType {
	WALKING,
	RUNNING,
	BICYCLING
}
