/*
 * Estimates the loudness of 16-bit PCM bytes. The bytes become samples, a radix-2 FFT runs over
 * them, the first half of the bins is converted to decibels, and their mean is truncated to an
 * int. For example 2048 bytes give 1024 samples and 512 decibel bins.
 */
package com.mivetec.omcs.core;

class SpectrumAnalyzer {
	public static int FFTDb416bit(byte[] datas)
	{
		if (datas == null || datas.length == 0)
			return 0;

		// An odd trailing byte is ignored, since each sample takes two bytes.
		double[] wave = new double[datas.length / 2];
		boolean allZero = true;
		for (int i = 0; i < wave.length; i++)
		{
			wave[i] = AudioByteUtils.ToInt16(datas, i * 2);
			if(wave[i] != 0)
				allZero = false;
		}

		// Silent input returns 0 early; otherwise every magnitude would be 0, log10(0) would give
		// negative infinity, and the int cast would yield Integer.MIN_VALUE.
		if(allZero)
			return 0;

		double[] res = FFTDb(wave);
		double sum = 0;
		for (double dd : res)
		{
			sum += dd;
		}

		return (int)(sum / res.length);
	}


	public static double[] FFTDb(double[] source)
	{
		int nSize = source.length;
		//nFFT为长度以2为底的对数，即蝶形运算的层数
		int nFFT = (int)(Math.log(nSize)/Math.log(2));
		//长度的一半
		int nNumOfSinCos=nSize/2;
		//mn:层数-1
		int mn=nFFT-1;

		double fReal[] = new double[nSize];
		double fImage[] = new double[nSize];
		double[] decibel = new double[nNumOfSinCos];
		double f = 0;

		//输入数据作为实部，虚部置零
		for (int i = 0; i < nSize; ++i)
		{
			fReal[i] = source[i];
			fImage[i] = 0;
		}
		//一层循环，进行nFFT层蝶形运算
		int nl = 1;
		int nk = 0;
		int nLev2 = nNumOfSinCos;
		double dFi = 0;
		for (nl = 1; nl <= nFFT; ++nl)
		{
			//遍历该层的各组蝶形，每组结束后跳过另一半
			for (; nk < nSize; nk += nLev2)
			{
				//计算该组的各个蝶形
				for (int i = 1; i <= nLev2; ++i)
				{
					//计算旋转因子
					double p = reverseBits(nk >> mn, nFFT);
					dFi = 2 * Math.PI * p / nSize;
					double dcos = Math.cos(dFi);
					double dsin = Math.sin(dFi);
					//计算该蝶形的两个输入数据
					if ((nk + nLev2) < nSize)
					{
						double d_temp_real = fReal[nk + nLev2] * dcos + fImage[nk + nLev2] * dsin;
						double d_temp_imag = fImage[nk + nLev2] * dcos - fReal[nk + nLev2] * dsin;
						//在对应的输出中存放蝶形运算的结果
						fReal[nk + nLev2] = fReal[nk] - d_temp_real;
						fImage[nk + nLev2] = fImage[nk] - d_temp_imag;
						fReal[nk] += d_temp_real;
						fImage[nk] += d_temp_imag;
					}
					++nk;
				}
			}
			nk = 0;
			--mn;
			nLev2 /= 2;
		}

		//按位反转的顺序重新排列结果
		for (nk = 0; nk < nSize; ++nk)
		{
			// Each pair is swapped once: only when the reversed index is larger, so the second
			// visit of the pair leaves it alone.
			int nCnt = reverseBits(nk, nFFT);
			if (nCnt > nk)
			{
				f = fReal[nk];
				fReal[nk] = fReal[nCnt];
				fReal[nCnt] = f;
				f = fImage[nk];
				fImage[nk] = fImage[nCnt];
				fImage[nCnt] = f;

			}
		}

		for (int i = 0; i < nSize / 2; i++)
		{
			// The magnitude is rounded through float, and the level uses 10·log10 of the
			// magnitude.
			double mag = (float) Math.sqrt(fReal[i] * fReal[i] + fImage[i] * fImage[i]);
			decibel[i] = 10.0 * Math.log10(mag);
		}

		return decibel;
	}

	/**
	 * Reverses the low nBits bits of nIndex, taking one bit per pass: with 3 bits, 1 (001) becomes
	 * 4 (100) and 6 (110) becomes 3 (011).
	 */
	private static int reverseBits(int nIndex, int nBits)
	{
		int nOldIndex = nIndex;
		int n = 0;
		int t = 0;
		int i = 1;
		while (i <= nBits)
		{
			t = nOldIndex / 2;
			n = 2 * n + nOldIndex - 2 * t;
			nOldIndex = t;
			i++;
		}
		return n;
	}
}
