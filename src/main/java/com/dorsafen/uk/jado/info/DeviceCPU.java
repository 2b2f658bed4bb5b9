/*
 * Collects the CPU core count, maximum clock and a NEON flag from the Linux proc and sysfs files.
 * The public fields keep their defaults of one core, zero frequency and false until populateInfo
 * runs; Device calls it from its constructor. Every reader falls back to a default rather than
 * throwing when a file is missing, unreadable or unparsable.
 */
package com.dorsafen.uk.jado.info;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class DeviceCPU {

    public int cores = 1;
    public float frequency = 0;
    public boolean neon = false;

    private String mCpuInfoPath = "/proc/cpuinfo";
    private String mCpuMaxFrequency = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    private String mSysDevicesCpuDir = "/sys/devices/system/cpu/";

    /**
     * Computed once per instance from the os.arch property; if either flag is set, getCpuNeon
     * returns false.
     */
    private boolean mOS_ARCH_i686 = (System.getProperty("os.arch").contentEquals("i686"));
    private boolean mOS_ARCH_x86 = (System.getProperty("os.arch").contains("x86"));

    public String toString() {
        return  "DeviceCPU : \n" +
                "cores : '" + cores + "'\n" +
                "frequency : '" + frequency + "'\n" +
                "neon : '" + neon + "'\n";
    }
    public String toJSONString() {
        return  "{"+
                "\"cores\":" + cores + ","+
                "\"frequency\":"+ frequency + ","+
                "\"neon\":" + neon  + "}";
    }

    public void populateInfo() {
        //Read the CPU-info
        String cpuInfo = readFile(mCpuInfoPath);
        cores = getCpuCores(cpuInfo);
        // cpuinfo_max_freq holds kHz, so dividing by one million gives GHz: 1800000 becomes 1.8.
        frequency = getCpuFrequency(mCpuMaxFrequency) / 1000000f;
        neon = getCpuNeon(cpuInfo);
    }

    private String readFile(String path) {
        // A missing file or a read error yields whatever was read so far, which may be empty.
        // Every kept line ends in a newline, and getCPUInfoField relies on that to find where a
        // value ends.
        String result = "";
        if (new File(path).exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader( new FileReader( new File( path ) ) );
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    result += line + "\n";
                }
            } catch (IOException e) {

            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {}
                }
            }
        }
        return result;
    }

    private int getCpuCores(String cpuInfo) {
        int cores = getCpuPhysicalCores(cpuInfo);
        // Zero means the cpu cores field was absent, so the count of cpu directories is used
        // instead.
        if (cores == 0 )
            cores = getCpuLogicCores(mSysDevicesCpuDir);
        return cores;
    }

    private int getCpuFrequency(String cpuMaxFreqPath) {
        String cpuFreqStr = readFile(cpuMaxFreqPath);
        // Empty or non-numeric content, such as from a missing sysfs file, gives 0.
        if (cpuFreqStr != null && !cpuFreqStr.isEmpty()) {
            try {
                return Integer.parseInt(cpuFreqStr.trim());
            } catch (NumberFormatException ex) {
                return 0;
            }
        }
        return 0;
    }

    private boolean getCpuNeon(String cpuInfo) {
        String CPUArchStr = getCPUInfoField(cpuInfo, "CPU architecture");
        String CPUFeatures = getCPUInfoField(cpuInfo, "Features");

        // getCPUInfoField returns an empty string rather than null, so on non-x86 the result
        // depends only on whether the Features line contains neon.
        if (!mOS_ARCH_i686 && ! mOS_ARCH_x86 && CPUArchStr != null) {
            return CPUFeatures.contains("neon");
        }
        return false;
    }

    private String getCPUInfoField(String cpuInfo, String fieldName) {
        // Tries the tab-separated form first, then the name followed directly by a colon. For the
        // text "cpu cores\t: 4\n" the value is "4", and an absent field gives an empty string.
        String fieldPrefix = "\n" + fieldName + "\t: ";
        int posBegin = cpuInfo.indexOf(fieldPrefix);
        if (posBegin < 0){
            fieldPrefix = "\n" + fieldName + ": ";
            posBegin = cpuInfo.indexOf(fieldPrefix);
            if (posBegin < 0){
                return "";
            }
        }
        int posDataBegin = posBegin + fieldPrefix.length();
        int posDataEnd = cpuInfo.indexOf("\n", posDataBegin);
        return cpuInfo.substring(posDataBegin, posDataEnd);
    }

    private int getCpuPhysicalCores(String cpuInfo) {
        String fieldValue = getCPUInfoField(cpuInfo, "cpu cores");
        int cores = 0;
        // A field that is present but not a number counts as one core, while an absent field gives
        // zero and triggers the directory count.
        if (fieldValue != null && !fieldValue.isEmpty()) {
            cores = 1;
            try {
                cores = Integer.parseInt(fieldValue);
            } catch (NumberFormatException ex) {
            }
        }
        return cores;
    }

    private int getCpuLogicCores(String cpuDir) {
        try{
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    //Check if filename is "cpu", followed by a single digit number
                    if(Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            //Get directory containing CPU info
            File dir = new File(cpuDir);
            // Only names with exactly one digit pass the filter, so cpu10 and above are not
            // counted. If listFiles returns null, the exception lands in the catch and one core is
            // reported.
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch(Exception e) {
            return 1;
        }
    }

}
