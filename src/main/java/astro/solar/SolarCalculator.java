package astro.solar;

public class SolarCalculator {

    char[] charBuffer = new char[] { };

    //계산 결과
    public static double sunriseHours;
    public static double sunsetHours;

    public static double sunLongitude; // 현재 태양의 임의 위치
    public static double sunAnomaly;   // 현재 태양의 위치 차이
    public static double sunDuration;  // 일몰 및 일출 차이

    // 일출 및 일몰 시간 (초)
    public int sunriseSeconds;
    public int sunsetSeconds;


    /**
     * 이 메소드는 총 6개의 파라메터를 받아서 계산을 진행합니다.
     *
     * @param year         연도(Fullformat) ,예 : 2021
     * @param monthOfYear  월
     * @param dayOfMonth   일
     * @param latitude     위도
     * @param longitude    경도
     * @param localUtcOffset GMT offset, hours
     */
    public void calculate(double year, double monthOfYear, double dayOfMonth,
                          double latitude, double longitude,
                          double localUtcOffset)
    {
        double j2000 = julianDay((int)year, (int)monthOfYear, (int)dayOfMonth, 12.0f);
        double theta = computeSunLongitude(j2000);

        // Right ascension phi
        double e = 0.4090877233749509 - j2000 * 6.981317007977318e-09;
        double phi1 = Math.atan2(Math.cos(e) * Math.sin(theta), Math.cos(theta));
        double phi2 = Math.asin(Math.sin(e) * Math.sin(theta));

        double gamma = sunLongitude - phi1;
        if (sunLongitude < Math.PI) {
            gamma += 2.0 * Math.PI;
        }
        double equation = (1.0 - gamma / (2.0 * Math.PI)) * 24.0 * 60.0;

        // Compute basic hour angle for sunrise/sunset, as well as the two twilights
        double h0 = sunriseHourAngle(latitude, phi2);
        double h1 = twilightHourAngle(latitude, phi2);
        sunDuration = (Math.toDegrees(h0) / 7.5 );
        if (sunDuration < 1e-4) sunDuration = 0.0;

        double longW = longitude / 15.0;
        double h0s = (12 * h0) / Math.PI;

        // Adjust times for timezone
        double riseTime = 12.0 - h0s + localUtcOffset - longW + equation / 60.0;
        double setTime = 12.0 + h0s + localUtcOffset - longW + equation / 60.0;

        if(riseTime > 24.0) riseTime -= 24.0;
        if(setTime > 24.0) setTime -= 24.0;

        sunriseHours = riseTime;
        sunsetHours = setTime;

        sunriseSeconds = (int)(sunriseHours * 3600.0);
        sunsetSeconds = (int)(sunsetHours * 3600.0);
    }

    // 율리우스일 계산식
    double julianDay(int year, int month, int day, float hour) {
        int yearShift = (month + 9) / 12;
        int julday = (year + yearShift) * -7 / 4 + (275 * month) / 9 + day;
        return julday + 367.0 * year - 730531.5 + hour / 24.0;
    }

    // 0~2π 범위로 정규화
    double normalizeAngle(double x) {
        double angle = x / (2.0 * Math.PI);

        double fraction = angle - ((long)angle);

        double result = fraction * (2.0 * Math.PI);
        if (result < 0) {
            result += 2.0 * Math.PI;
        }

        return result;
    }

    // 태양의 위치 계산
    double computeSunLongitude(double d) {
        double r = 0.017202792393721557 * d;
        double L = 4.894967873435816 + r;
        sunLongitude = normalizeAngle(L);

        r = 0.017201970343643867 * d;
        double g = 6.240040768070287 + r;
        sunAnomaly = normalizeAngle(g);

        L = sunLongitude;
        L += 0.03342305517569141 * Math.sin(sunAnomaly);
        L += 0.00034906585039886593 * Math.sin(2.0 * sunAnomaly);
        L = normalizeAngle(L);
        return L;
    }

    // 일출 시간 계산
    double sunriseHourAngle(double lat, double dec) {
        // 태양 높이
        double delta = 0.014515321612419507;
        if (lat < 0.0) {
            delta = -delta;
        }
        double latTan  = Math.tan(Math.toRadians(lat));
        double decTan = Math.tan(dec + delta );
        double product = decTan * latTan;
        if(product > 0.99999){
            product = 1.0;
        }
        double h0 = Math.PI / 2.0 + Math.asin(product);

        return h0;
    }


    // 박명(태양 고도 6도) 시간각 계산
    double twilightHourAngle(double lat, double dec) {

        // Sun height compensation
        double height = 0.10471975511965978;
        if (lat < 0.0) height = -height;

        double latTan  = Math.tan(Math.toRadians(lat));
        double decTan = Math.tan( dec + height);
        double product = decTan * latTan;
        double h1 = Math.PI / 2.0 + Math.asin(product > 0.99999 ? 1.0 : product);

        return h1;
    }
}
