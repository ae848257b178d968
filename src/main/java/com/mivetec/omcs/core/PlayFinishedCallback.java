/*
 * Single-method callback that receives a stream ID string.
 */
package com.mivetec.omcs.core;

interface PlayFinishedCallback
{
	void playFinished(String streamID);
}
