/*
 * Byte ring buffer over one array with separate read and write positions. RB_Init allocates and
 * resets it; RB_Write_X copies bytes in at the write position, and RB_Read_X copies them out and
 * advances the read position, each splitting the copy in two when it crosses the array end.
 * RB_Get_FirstXB returns the same bytes without advancing. Equal positions mean empty, and a write
 * must leave at least one byte free. No method synchronizes, so concurrent callers need their own
 * locking.
 */
package com.elrevex.net;

import android.util.Log;

public class FtTCPRingBuffer {
	/**
	 * Null until RB_Init and after RB_Destroy; the size methods then return -1.
	 */
	private byte[] m_RB = null;
	private int m_RBTotalSize = 0;
	/**
	 * Both positions stay within 0..m_RBTotalSize-1 because the wrap branches restart them from 0.
	 */
	private int m_WritePos = 0;
	private int m_ReadPos = 0;

	/**
	 * Holds the latest error text; each failure overwrites it, and a success never clears it.
	 */
	public String logMsg="";

	/**
	 * Discards all unread bytes; with equal positions the size methods report an empty buffer.
	 */
	public void RB_Clear()
	{
		m_WritePos = m_ReadPos;
	}

	public void RB_Destroy()
	{
		if(m_RB != null)
		{
			// m_RBTotalSize is kept, so the size methods return -1 until RB_Init runs again.
			m_RB = null;
		}		
	}

	public int RB_GetMaxReadPercent()
	{
		int l_iMaxReadSize = RB_MaxReadSize();

		// Integer percentage of capacity, rounded down: 25 readable bytes in a 200-byte buffer
		// give 2500/200 = 12.
		l_iMaxReadSize = (l_iMaxReadSize*100)/(m_RBTotalSize);

		return l_iMaxReadSize;
	}
	
	public int RB_GetMaxWritePercent()
	{

		int l_iMaxWriteSize = RB_MaxWriteSize();

		l_iMaxWriteSize = (l_iMaxWriteSize*100)/(m_RBTotalSize);

		return l_iMaxWriteSize;
	}

	public byte[] RB_Get_FirstXB(int i_lReadSize){
		// Same checks and copy as RB_Read_X, but m_ReadPos is left unchanged, so the next read
		// returns these bytes again.
		if(i_lReadSize<=0||i_lReadSize>m_RBTotalSize){
			logMsg="RB_Read_X err, read size error!";
			Log.d("TCPRingBuffer", logMsg);
			return null;
		}
		int l_lMaxReadSize = RB_MaxReadSize();
		if(l_lMaxReadSize<=0){
			logMsg="RB_Read_X err, buffer is empty or null!";
			Log.d("TCPRingBuffer", logMsg);
			return null;
		}else if(i_lReadSize>l_lMaxReadSize){
			// Too few bytes are buffered: it returns null without logging, so the caller can retry
			// once more data arrives.
			return null;
		}
		byte []l_baData=new byte[i_lReadSize];
		if(m_ReadPos+i_lReadSize<m_RBTotalSize){
			System.arraycopy(m_RB, m_ReadPos, l_baData, 0, i_lReadSize);
		}else{//Exceed the RingBuffer bound
			int l_iFirstPartSize=m_RBTotalSize-(m_ReadPos);
			int l_iSecondPartSize=i_lReadSize-l_iFirstPartSize;			
			System.arraycopy(m_RB, m_ReadPos, l_baData, 0, l_iFirstPartSize);
			System.arraycopy(m_RB, 0, l_baData, l_iFirstPartSize, l_iSecondPartSize);
		}
		return(l_baData);
	}
	/**
	 * A non-positive size returns -1 and leaves the buffer untouched; a successful call discards
	 * any unread bytes.
	 */
	public int RB_Init(int i_iRBSize)
	{
		if(i_iRBSize <= 0)
		{
			return -1;
		}
		m_RBTotalSize = i_iRBSize;

		// An existing array of the same size is kept, and both positions are reset.
		if(m_RB == null || m_RB.length != m_RBTotalSize)
		{
			m_RB = new byte[m_RBTotalSize];
		}
		m_WritePos=0;
		m_ReadPos=0;

		return 0;
	}

	public int RB_MAXSize()
	{
		return m_RBTotalSize;
	}

	public int RB_MaxReadSize()
	{
		if(m_RB == null){
			logMsg="RB_MaxReadSize err, RB is null!";
			Log.d("TCPRingBuffer", logMsg);
			return -1;
		}
		else if(m_ReadPos == m_WritePos)
		{
			return 0;
		}
		else if(m_ReadPos < m_WritePos)
		{	
			return (m_WritePos-m_ReadPos);
		}
		else //Got back data, ie, data right of <m_ReadPos> + data left of <m_WritePos>
		{
			// Wrapped case: with size 8, read position 6 and write position 2, the readable bytes
			// are at 6..7 and 0..1, giving 8 - (6 - 2) = 4.
			return (m_RBTotalSize - (m_ReadPos-m_WritePos));
		}
	}

	public int RB_MaxWriteSize()
	{
		if(m_RB == null) {
			logMsg="RB_MaxWriteSize err, RB is null!";
			Log.d("TCPRingBuffer", logMsg);
            return -1;
		}else if(m_ReadPos == m_WritePos){
			// Equal positions mean empty, so the whole array is reported free; RB_Write_X still
			// rejects a write of that full size.
			return m_RBTotalSize;
		}else if(m_ReadPos > m_WritePos){
			return (m_ReadPos-m_WritePos);
		}else{//Free space right of <m_WritePos> + free space left of <m_ReadPos>
			return (m_RBTotalSize - (m_WritePos - m_ReadPos));
		}
	}

	//Read specific Byte data, 0 < i_lReadSize <= RBSize
	public byte[] RB_Read_X(int i_lReadSize){
		if(i_lReadSize<=0||i_lReadSize>m_RBTotalSize){
			logMsg="RB_Read_X err, read size error!";
			Log.d("TCPRingBuffer", logMsg);
			return null;
		}
		int l_lMaxReadSize = RB_MaxReadSize();
		if(l_lMaxReadSize<=0){
			System.out.println("RB_Read_X --read data len -----------"+i_lReadSize+
					"maxRead len -----"+l_lMaxReadSize);
			logMsg="RB_Read_X err1, buffer is empty or null!";
			Log.d("TCPRingBuffer", logMsg);
			return null;
		}else if(i_lReadSize>l_lMaxReadSize){
			return null;
		}
		byte []l_baData=new byte[i_lReadSize];
		// Strict less-than sends a read that ends exactly at the array end into the split branch,
		// where the second part is 0 bytes and m_ReadPos wraps to 0.
		if(m_ReadPos+i_lReadSize<m_RBTotalSize){
			System.arraycopy(m_RB, m_ReadPos, l_baData, 0, i_lReadSize);
			m_ReadPos+=i_lReadSize;
		}else{//Exceed the RingBuffer bound
			int l_iFirstPartSize=m_RBTotalSize-(m_ReadPos);
			int l_iSecondPartSize=i_lReadSize-l_iFirstPartSize;
			
			System.arraycopy(m_RB, m_ReadPos, l_baData, 0, l_iFirstPartSize);
			System.arraycopy(m_RB, 0, l_baData, l_iFirstPartSize, l_iSecondPartSize);
			m_ReadPos=0+l_iSecondPartSize;
		}
		return(l_baData);
	}

	//Write X data to Ring Buffer.
	public int RB_Write_X(byte[] i_baWriteData,int i_iNeedWriteSize)
	{
		if(i_iNeedWriteSize<=0)
		{
			logMsg="RB_Write_X err, write data len = 0!";
			Log.d("TCPRingBuffer", logMsg);
			return -1;
		}

		int l_iMaxWriteSize = RB_MaxWriteSize();
                // Using >= keeps at least one byte free: with 8 free bytes, a write of 7 succeeds
                // and a write of 8 fails, so a full buffer never ends with equal positions.
                if(i_iNeedWriteSize>=l_iMaxWriteSize)
		{
			logMsg="RB_Write_X err, buffer is full,can not write any more!";
			System.out.println("MaxWriteSize = "+l_iMaxWriteSize);
			System.out.println("needWriteSize = "+i_iNeedWriteSize);
			Log.d("TCPRingBuffer", logMsg);
			return -1;
		}
		if (m_WritePos+i_iNeedWriteSize<m_RBTotalSize) {
			System.arraycopy(i_baWriteData, 0, m_RB, m_WritePos, i_iNeedWriteSize);
			m_WritePos += i_iNeedWriteSize;
		}else{
			// Wrap example: size 8, write position 6, 4 bytes: 2 go to indexes 6..7, 2 go to
			// indexes 0..1, and m_WritePos becomes 2.
			int l_iFirstPartSize=m_RBTotalSize-(m_WritePos);
			int l_iSecondPartSize=i_iNeedWriteSize-l_iFirstPartSize;
			
			System.arraycopy(i_baWriteData, 0, m_RB, m_WritePos, l_iFirstPartSize);
			System.arraycopy(i_baWriteData, l_iFirstPartSize, m_RB, 0, l_iSecondPartSize);
			m_WritePos = 0+l_iSecondPartSize;
		}
		return i_iNeedWriteSize;
	}	
}
