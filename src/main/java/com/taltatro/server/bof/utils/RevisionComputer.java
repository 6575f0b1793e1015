/*
 * Computes the next revision label by stepping an alphanumeric string from its last character like
 * an odometer, where each position keeps its own kind: digits roll from 9 to 0, capitals from Z to
 * A and lower case from z to a. computerNextRevision is the entry point; it returns anything
 * outside [0-9A-Za-z]+ unchanged and otherwise calls computerComplexVal, which also skips every
 * character listed in the jump string. cumputeLowChar, computeUpperChar and computerNumber each
 * handle a single kind and are not on that path.
 */
package com.taltatro.server.bof.utils;

/**
 * 类描述:计算修订版本的规则算法类
 */
public class RevisionComputer
{

    /**
     * 方法描述:简单测试入口 <br>
     *
     * @param args
     */
    public static void main(String[] args)
    {
        RevisionComputer computer = new RevisionComputer();
        String start = "Zz";
        String jump = "DO5";

        // Applies 30 successive steps from "Zz" while skipping D, O and 5; the results are not
        // printed, and since "Zz" wraps both positions with no prefix, each step returns "Zz"
        // again.
        for (int i = 0; i < 30; i++)
        {
            start = computer.computerNextRevision(start, jump);
        }
    }

    /**
     * 方法描述:英文字幕进位<br>
     *
     * @param startVal 'aa' , 'ax', 'AA' , 'a1'
     * @return
     */
    public String cumputeLowChar(String startVal)
    {
        // a -- > b , z --- > aa
        char[] chars = startVal.toCharArray();
        boolean isCarry = false; // 定义是否有进位

        // 将字符从最后一位开始递增
        for (int i = chars.length - 1; i >= 0; i--)
        {
            // A character other than z is bumped and the loop stops; each z becomes a and carries
            // left, so "az" becomes "ba".
            if (chars[i] != 'z')
            {
                chars[i]++;
                isCarry = false;
                break;
            }
            else
            {
                chars[i] = 'a';
                isCarry = true;
            }
        }

        // 根据进位，来处理字符串
        String rsValue = "";
        // A carry that lasts through the loop means every character was z, so the first pass
        // starts the result with an extra "a": "zz" becomes "aaa"; other characters are bumped
        // without a range check, so "a1" becomes "a2".
        for (int i = 0; i < chars.length; i++)
        {
            if (isCarry)
            {
                rsValue = "a";
                isCarry = false;
            }

            rsValue += chars[i];
        }

        return rsValue;
    }

    /**
     * 方法描述:大写字幕递增进位
     *
     * @param startVal
     * @return
     */
    public String computeUpperChar(String startVal)
    {
        // A -- > B , Z --- > AA
        char[] chars = startVal.toCharArray();
        boolean isCarry = false; // 定义是否有进位

        // 将字符从最后一位开始递增
        for (int i = chars.length - 1; i >= 0; i--)
        {
            // Same scheme as cumputeLowChar with A and Z: "AZ" gives "BA" and "ZZ" gives "AAA".
            if (chars[i] != 'Z')
            {
                chars[i]++;
                isCarry = false;
                break;
            }
            else
            {
                chars[i] = 'A';
                isCarry = true;
            }
        }

        // 根据进位，来处理字符串
        String rsValue = "";
        for (int i = 0; i < chars.length; i++)
        {
            if (isCarry)
            {
                rsValue = "A";
                isCarry = false;
            }

            rsValue += chars[i];
        }

        return rsValue;
    }

    /**
     * 方法描述:计算数字递增 <br>
     *
     * @param number
     * @param jumpCharacter
     * @return
     */
    public String computerNumber(String number, String jumpCharacter)
    {
        // The whole string is parsed as an int, so leading zeros are lost ("009" gives "10") and
        // jumpCharacter is ignored; non-numeric input throws NumberFormatException.
        int currentNum = Integer.valueOf(number);

        return String.valueOf(currentNum + 1);
    }

    /**
     * 方法描述:复杂字幕递增
     *
     * @param currentVal
     * @param jumpCharacter
     * @return
     */
    public String computerComplexVal(String currentVal, String jumpCharacter)
    {
        char[] chars = currentVal.toCharArray();
        boolean isCarry = false;
        String prefix = "";

        // 确定最高位自增字符的type以及序列
        if (isNumber(currentVal))
        {
            prefix = "1";
        }
        else if (isUpperChar(currentVal))
        {
            prefix = "A";
        }
        else if (isLowerChar(currentVal))
        {
            prefix = "a";
        }

        // 将字符从最后一位开始递增
        for (int i = chars.length - 1; i >= 0; i--)
        {
            // 判断是否当前是数字、字符、英文等
            do
            {
                if (isNumber(String.valueOf(chars[i])))// 数字递增
                {
                    if (chars[i] == '9')
                    {
                        chars[i] = '0';
                        isCarry = true;
                    }
                    else
                    {
                        chars[i]++;
                        isCarry = false;
                    }
                }
                else if (isUpperChar(String.valueOf(chars[i])))// 大写字幕递增
                {
                    if (chars[i] == 'Z')
                    {
                        chars[i] = 'A';
                        isCarry = true;
                    }
                    else
                    {
                        chars[i]++;
                        isCarry = false;
                    }
                }
                else if (isLowerChar(String.valueOf(chars[i])))// 小写字幕递增
                {
                    if (chars[i] == 'z')
                    {
                        chars[i] = 'a';
                        isCarry = true;
                    }
                    else
                    {
                        chars[i]++;
                        isCarry = false;
                    }
                }
            } while (jumpCharacter.indexOf(String.valueOf(chars[i])) >= 0); // 如果当前字符处于跳过字符集合，则继续处理

            // 如果处理方法没有进位的情况下，中断循环，不再递增其它字符
            if (!isCarry)
            {
                break;
            }
        }

        // 如果有进位,且前缀为空，表示无法再进行递增处理的情况下，原样返回
        if (isCarry && prefix.trim().equals(""))
        {
            return currentVal;
        }

        // 根据进位，来处理字符串
        String rsValue = "";
        for (int i = 0; i < chars.length; i++)
        {
            rsValue += chars[i];
        }

        // Overflow of a single-kind string adds the prefix in front: "99" gives "100", "ZZ" gives
        // "AAA" and "zz" gives "aaa".
        if (isCarry)
        {
            rsValue = prefix + rsValue;
        }

        return rsValue;
    }

    /**
     * 方法描述:判断数字与字幕的递增序列，填充的规则为 1234567890ABC...Z abc...z <br>
     *
     * @param currentVal
     * @param jumpCharacter
     * @return
     */
    public String computerNextRevision(String currentVal, String jumpCharacter)
    {
        String nextVal = currentVal;

        // Empty strings and strings with any other character, such as "A-1", fail the pattern and
        // come back unchanged.
        if (!isNumberAndChar(currentVal))
        {
            return nextVal;
        }
        else
        // 处理包括数字和字幕复杂系统
        {
            return computerComplexVal(currentVal, jumpCharacter);
        }
    }

    /**
     * 方法描述:检查是否字符串为number与字符组合 <br>
     *
     * @param value
     * @return
     */
    public boolean isNumberAndChar(String value)
    {
        // matches must cover the whole string, so one character outside the class makes the result
        // false.
        String regex = "[0-9A-Za-z]+";

        if (value.matches(regex))
        {
            return true;
        }

        return false;
    }

    /**
     * 方法描述:检查字符串是否为数字
     *
     * @param value
     * @return
     */
    public boolean isNumber(String value)
    {
        // Used both on whole strings and on single characters; because the whole string must
        // match, "12a" is not a number.
        String regex = "[0-9]+";

        if (value.matches(regex))
        {
            return true;
        }

        return false;
    }


    /**
     * 方法描述:检查字符串是否为大写字幕的字幕
     *
     * @param value
     * @return
     */
    public boolean isUpperChar(String value)
    {
        String regex = "[A-Z]+";

        if (value.matches(regex))
        {
            return true;
        }

        return false;
    }


    /**
     * 方法描述:检查字符串是否为小写字幕的字幕
     *
     * @param value
     * @return
     */
    public boolean isLowerChar(String value)
    {
        String regex = "[a-z]+";

        if (value.matches(regex))
        {
            return true;
        }

        return false;
    }
}
