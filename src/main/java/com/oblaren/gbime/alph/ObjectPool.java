/*
 * Hands out preallocated CandidateInfo and RectF objects in round-robin order, so the same object
 * comes back every 100 calls.
 */
package com.oblaren.gbime.alph;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单对象池，循环复用各100个对象。
 */
public final class ObjectPool {
	private final static List candidatePool = new ArrayList();
	private static int candidateIndex = 0;
	private final static List rectPool = new ArrayList();
	private static int rectIndex = 0;
	static {
		for ( int i = 0; i < 100; i++ ) {
			candidatePool.add( new CandidateInfo() );
			rectPool.add( new RectF() );
		}
	}
	public static CandidateInfo nextCandidate() {
		// The index advances before the read, so the first call returns slot 1, and slot 0 comes
		// after slot 99.
		candidateIndex = (candidateIndex + 1) % 100;
		return (CandidateInfo)(candidatePool.get( candidateIndex ));
	}
	public static RectF nextRect() {
		rectIndex = (rectIndex + 1) % 100;
		return (RectF)(rectPool.get( rectIndex ));
	}
}
