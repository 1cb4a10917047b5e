/*
 * Computes sunrise and sunset times, in local decimal hours, for one date and place. CalculateSun
 * turns the date at noon into a day count with julianDay and gets the sun's ecliptic angle from
 * computeSunLongitude. It then derives declination and a correction in minutes, and turns the hour
 * angle from sunriseHourAngle into rise and set times. computeSunLongitude also leaves two angles
 * in static fields, and CalculateSun reads one of them right after the call. Results land in
 * static fields shared by every instance, and in per-instance seconds fields.
 */
package com.elbenor.MySunrisSunset;

import android.util.Log;

import static java.lang.Math.*;

public class MySunriseSunset {
	/**
	 * Static, so every instance shares these values and each CalculateSun call overwrites them.
	 */
	public static double ResultSunrise;
	public static double ResultSunset;
	/**
	 * Written by computeSunLongitude as a side effect; CalculateSun reads sunLongitude after
	 * calling it, so that call must come first.
	 */
	public static double sunLongitude;
	public static double sunAnomaly;
	public static double daylen;

    public int sunriseSeconds;
    public int sunsetSeconds;

	public static final double pi=PI;
	public static final double tpi=PI+PI;
	public static final double degs=180/PI;
	public static final double rads=PI/180;
	/**
	 * In degrees; sunriseHourAngle adds this to half of SunDia, giving about 0.8317 degrees before
	 * converting to radians.
	 */
	public static final double AirRefr=34.0/60;
	public static final double SunDia=0.53;
	
	char daytab[] = { };

	
	/**
	 * Java integer division truncates, and the first part stays int before y*367 is added as long.
	 * Trace for 2000-01-01 with h=12: -3500 + 30 + 1 + 734000 = 730531, then 730531 - 730531.5 +
	 * 0.5 = 0.0.
	 */
	double julianDay (int y, int m, int d, float h)
	{
		long luku  = -7 * (y + (m + 9)/12)/4 + 275*m/9 + d;
		luku += (long)y*367;
		return luku  - 730531.5 + h/24.0;
	};
	
	/**
	 * Subtracts whole turns, then lifts a negative remainder by one turn, so the result lies in
	 * [0, 2π). For example, -1 becomes 2π-1 ≈ 5.283, and 7 becomes about 0.717.
	 */
	double normalizeAngle (double x)
	{
	       double b = x / tpi;
		   double a = tpi * (b - (long) (b));
	
	   if (a < 0) a = tpi + a;
	  
	   return a;
	};
	
	// Function for calculating the sun's hour angle
	double sunriseHourAngle(double lat,double declin)
	{
	   // The product is clamped to ±1 so asin stays defined when the sun never rises or sets.
	   // asin(fo)+π/2 equals acos(-fo), in [0, π]. At lat 0 fo is 0, giving π/2.
	   double fo,dfo;
	   // Correction: different sign at S HS
	   dfo = rads*(0.5*SunDia + AirRefr);
	   if (lat<0) dfo = -dfo;
	   fo = tan(declin + dfo) * tan(lat*rads);
	   if (fo >0.99999)
	   fo = 1.0;
	   if (fo <-0.99999)
	   fo = -1.0;
	   // to avoid overflow
	   fo = asin(fo) + PI/2.0;
	   return fo;
	};
	
	// Function for calculating the sun's hour angle at civil twilight (6 degrees)
	double twilightHourAngle(double lat,double declin)
	{
	   // Same as sunriseHourAngle, but the sun offset is a fixed 6 degrees instead of half the
	   // disc plus refraction.
	   double fi,df1;
	   // Correction: different sign at S HS
	   df1 = rads * 6.0 ;
	
	   if (lat<0) df1 = -df1;
	   fi = Math.tan(declin + df1) * Math.tan(lat*rads);
	   if (fi >0.99999)
	   fi = 1.0;
	   if (fi <-0.99999)
	   fi = -1.0;
	   // to avoid overflow
	   fi = asin(fi) + PI/2.0;
	  
	   return fi;
	};
	
	/**
	 * Adds two sine terms of the anomaly to the longitude and normalizes the sum into [0, 2π).
	 */
	double computeSunLongitude(double d)
	{
	  sunLongitude = normalizeAngle(4.894967873435816  + 0.017202792393721557 * d);
	  sunAnomaly = normalizeAngle(6.240040768070287 + 0.017201970343643867 * d);
	  return normalizeAngle(sunLongitude + 0.03342305517569141 * sin(sunAnomaly)
	                       + 0.00034906585039886593* sin(2*sunAnomaly));
	};
	
	/**
	 * Truncates both parts, so 6.75 logs hour 6 and minute 45, and 6.999 gives minute 59.
	 */
	void showhrmn(String msg,double dhr){
	   int hr,mn;
	
	   hr = (int) dhr;
	   mn = (int)((dhr - hr)*60.0);
       Log.d("Myinfo", String.format("", msg, hr, mn));
	};
	
	/**
	 * February uses the Gregorian leap rule: 2000 gives 29, 1900 gives 28. Other months index
	 * daytab with m-1, so m counts from 1.
	 */
	char yang_month(int y, char m){
		if(m==2){
		        return (char) (( ((y%4==0) && (y%100!=00)) || (y%400==0) ) ? 29 : 28);
		}
		else{
			return 	daytab[m-1];}
	}

	/**
	 * Date parts arrive as doubles and are cast to int. The sun is evaluated at hour 12, and
	 * longit in degrees shifts times by 15 degrees per hour.
	 */
	public void CalculateSun(double m_Year, double m_Month, double m_Day, double latit,double longit, double m_TimeZone)
	{
		float m_Hour = 12;
		double  m_AllDay = julianDay((int)m_Year,(int)m_Month,(int)m_Day,m_Hour);
	    double  lambda = computeSunLongitude(m_AllDay);    // Ecliptic longitude of sun
	    double  obliq  = 0.4090877233749509 - 6.981317007977318e-9 * m_AllDay;
	    double  alpha  = atan2( cos(obliq)*sin(lambda), cos(lambda) );
	    double  delta  = asin( sin(obliq)*sin(lambda) );
	    // The difference is lifted by 2π when sunLongitude is below π; equation then turns it into
	    // minutes with 1440/2π.
	    double  LL     = sunLongitude - alpha;

		if (sunLongitude < PI)
	     LL += tpi;
		double  equation = 1440.0 * (1.0 - LL / tpi);
		double  ha  = sunriseHourAngle(latit,delta);
		double  hb  = twilightHourAngle(latit,delta);
		// Radians become hours through 12/π, since π radians of hour angle equal 12 hours.
		double  twx = hb - ha;	// length of twilight in radians
		      twx = 12.0*twx/PI;

	    // Conversion of angle to hours and minutes //
		  daylen  = degs*ha/7.5;
		   // ha in degrees divided by 7.5 is twice ha/15, the whole day length; ha of π/2 gives
		   // 12. A clamped fo of -1 makes ha 0, and so daylen 0.
		   if (daylen<0.0001) {daylen = 0.0;}
		// arctic winter 		

		double  riset = 12.0 - 12.0 * ha/PI + m_TimeZone - longit/15.0 + equation/60.0;
		// Rise and set sit symmetrically at ±12·ha/π hours around 12. With lat, longit, timezone
		// and equation all 0, they are 6 and 18.
		double  settm = 12.0 + 12.0 * ha/PI + m_TimeZone - longit/15.0 + equation/60.0;
		
		double  noon=settm - 12.0;
	          noon=riset+12.0*ha/PI;
		// 90 plus declination minus latitude, mirrored about 180 when the latitude lies below the
		// declination.
		double  altmax=90.0+(delta*degs)-latit;
		  // Correction for S HS
		 if (latit < delta*degs) altmax=180.0-altmax;
		
		 double  twam=riset-twx;	// morning twilight begin
		 double  twpm=settm+twx;	// evening twilight end
		
		 // Only values above 24 are wrapped, once; a negative time stays negative.
		 if (riset>24.0) riset-= 24.0;
		 if (settm>24.0) settm-= 24.0;

		 if (twam>24.0) twam-= 24.0;
		 if (twpm>24.0) twpm-= 24.0;
		
		    ResultSunrise = riset;
		    ResultSunset = settm;


		    // The cast truncates to whole seconds after midnight: 6.5 hours gives 23400.
		    sunriseSeconds = (int)(ResultSunrise*3600);
		    sunsetSeconds = (int)(ResultSunset*3600);
	}
};
