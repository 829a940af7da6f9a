/*
 * Builds catalog messages by number. Each public dmh method passes its own fixed message number
 * and its string arguments to the private get. get names the arguments by position and hands
 * number, names and values to MsgMgrTable.message, which makes and returns the message object.
 * getDmhMessage is the single entry where the caller picks the number and the token names itself,
 * bypassing the positional naming. The class keeps no state, so its methods can be called in any
 * order and from any place, and the severity letter at the end of each method name never reaches
 * the table.
 */
package com.ibm.dmh.msg;

/**
 * The messages of the catalog (see {@link MsgMgrTable}): one method per message, named dmh,
 * the number and the severity letter, taking the tokens of the message.
 */
public final class MsgMgr {

    /**
     * Private and empty so nobody can create an instance. Every member is static and nothing here
     * reads instance state, so an object would serve no purpose.
     */
    private MsgMgr() {}

    /**
     * Converts a varargs token list into the two parallel arrays the table call expects. The token
     * at index i gets the decimal text of i as its name. For get(5012, "A", "B") the names are
     * {"0", "1"} and the values {"A", "B"}. For get(5013) both arrays have length zero. The number
     * is forwarded unchanged, and whatever the table returns is returned as is.
     */
    private static WsaaMessage get(int number, String... tokens) {
        // Sized from tokens, so names and tokens always have the same length when they reach the
        // table. The wrappers below always pass explicit arguments, so the varargs array itself is
        // never null here. A null element is still copied into place, since only the names are
        // built in this method.
        String[] names = new String[tokens.length];
        // String.valueOf(int) yields "0", "1", "2" and so on, so the fourth token, at index 3, is
        // always named "3". A name depends only on the position, never on the token's value. Two
        // calls with the same number and argument count therefore always send the same names.
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(i);
        return MsgMgrTable.message(number, names, tokens);
    }

    /** The message of this number, its tokens given with the names of their places. */
    public static WsaaMessage getDmhMessage(Integer number, String[] tokenNames, String[] tokens) {
        // Unlike get, this builds no names: tokenNames and tokens go to the table exactly as the
        // caller gave them, and their lengths are not compared. Calling intValue on a null number
        // throws NullPointerException before the table is reached. Use this entry when a message
        // needs names other than "0", "1", … or a number with no wrapper below.
        return MsgMgrTable.message(number.intValue(), tokenNames, tokens);
    }

    /**
     * Every wrapper from here on hard-codes one number and a fixed token count. Parameter t0
     * becomes the token named "0", t1 the one named "1", and so on. Swapping two arguments at a
     * call site therefore swaps where they land, and the compiler cannot catch it because every
     * parameter is a String.
     */
    public static WsaaMessage dmh5010e(String t0) { return get(5010, t0); }
    public static WsaaMessage dmh5011e(String t0) { return get(5011, t0); }
    /**
     * Two-token form: dmh5012e("X", "Y") calls get(5012, "X", "Y"). get builds names {"0", "1"}
     * and passes values {"X", "Y"} in that order, so t1 always travels under the name "1".
     */
    public static WsaaMessage dmh5012e(String t0, String t1) { return get(5012, t0, t1); }
    /**
     * No-argument form: get receives only 5013. Both arrays it builds are empty, and the table is
     * still called and its result returned.
     */
    public static WsaaMessage dmh5013i() { return get(5013); }
    public static WsaaMessage dmh5014e(String t0) { return get(5014, t0); }
    public static WsaaMessage dmh5015e(String t0, String t1) { return get(5015, t0, t1); }
    /**
     * An e-suffixed wrapper can also take no tokens. Token count and suffix letter vary
     * independently here: dmh5013i and dmh5016e both pass no values, and only the number tells
     * them apart at the table.
     */
    public static WsaaMessage dmh5016e() { return get(5016); }
    public static WsaaMessage dmh5017e(String t0, String t1) { return get(5017, t0, t1); }
    public static WsaaMessage dmh5018e() { return get(5018); }
    /**
     * The numbers increase in source order but skip values; 5020 follows 5018 here. A number
     * without its own wrapper can still be produced through getDmhMessage by passing the number
     * and explicit names.
     */
    public static WsaaMessage dmh5020e(String t0, String t1) { return get(5020, t0, t1); }
    public static WsaaMessage dmh5025e(String t0) { return get(5025, t0); }
    public static WsaaMessage dmh5026e(String t0) { return get(5026, t0); }
    public static WsaaMessage dmh5027e() { return get(5027); }
    public static WsaaMessage dmh5028e() { return get(5028); }
    public static WsaaMessage dmh5029e(String t0) { return get(5029, t0); }
    public static WsaaMessage dmh5030e(String t0) { return get(5030, t0); }
    public static WsaaMessage dmh5031i() { return get(5031); }
    public static WsaaMessage dmh5033e(String t0) { return get(5033, t0); }
    /**
     * One-token form with an i suffix. dmh5034i("ABC") becomes get(5034, "ABC"), giving names
     * {"0"} and values {"ABC"}. A null t0 is passed along as that single value, because get does
     * not examine values.
     */
    public static WsaaMessage dmh5034i(String t0) { return get(5034, t0); }
    public static WsaaMessage dmh5035e(String t0) { return get(5035, t0); }
    public static WsaaMessage dmh5037e(String t0) { return get(5037, t0); }
    public static WsaaMessage dmh5038e(String t0) { return get(5038, t0); }
    public static WsaaMessage dmh5042e(String t0) { return get(5042, t0); }
    public static WsaaMessage dmh5044i() { return get(5044); }
    public static WsaaMessage dmh5045i() { return get(5045); }
    public static WsaaMessage dmh5054e() { return get(5054); }
    public static WsaaMessage dmh5056e(String t0) { return get(5056, t0); }
    public static WsaaMessage dmh5058e(String t0) { return get(5058, t0); }
    public static WsaaMessage dmh5059i(String t0) { return get(5059, t0); }
    public static WsaaMessage dmh5060i(String t0) { return get(5060, t0); }
    public static WsaaMessage dmh5061e() { return get(5061); }
    public static WsaaMessage dmh5062i() { return get(5062); }
    /**
     * The first w-suffixed wrapper is built exactly like the e and i ones. get receives 5064 and
     * empty arrays, with no separate severity argument.
     */
    public static WsaaMessage dmh5064w() { return get(5064); }
    public static WsaaMessage dmh5069i(String t0) { return get(5069, t0); }
    public static WsaaMessage dmh5071i() { return get(5071); }
    public static WsaaMessage dmh5080i(String t0) { return get(5080, t0); }
    public static WsaaMessage dmh5081e() { return get(5081); }
    public static WsaaMessage dmh5082e() { return get(5082); }
    public static WsaaMessage dmh5083e() { return get(5083); }
    public static WsaaMessage dmh5084e() { return get(5084); }
    public static WsaaMessage dmh5091i() { return get(5091); }
    public static WsaaMessage dmh5094e(String t0) { return get(5094, t0); }
    public static WsaaMessage dmh5095e(String t0) { return get(5095, t0); }
    public static WsaaMessage dmh5096e(String t0) { return get(5096, t0); }
    public static WsaaMessage dmh5097e(String t0) { return get(5097, t0); }
    public static WsaaMessage dmh5098e() { return get(5098); }
    public static WsaaMessage dmh5099e() { return get(5099); }
    /**
     * dmh5105e(a, b) sends a as "0" and b as "1". Which text the table puts where is decided by
     * those names, not by this class.
     */
    public static WsaaMessage dmh5105e(String t0, String t1) { return get(5105, t0, t1); }
    public static WsaaMessage dmh5106e() { return get(5106); }
    public static WsaaMessage dmh5107e(String t0) { return get(5107, t0); }
    public static WsaaMessage dmh5108e() { return get(5108); }
    public static WsaaMessage dmh5109e() { return get(5109); }
    public static WsaaMessage dmh5110i() { return get(5110); }
    public static WsaaMessage dmh5111e(String t0) { return get(5111, t0); }
    public static WsaaMessage dmh5114i() { return get(5114); }
    public static WsaaMessage dmh5115e(String t0) { return get(5115, t0); }
    public static WsaaMessage dmh5116i() { return get(5116); }
    public static WsaaMessage dmh5117e(String t0) { return get(5117, t0); }
    public static WsaaMessage dmh5118i(String t0) { return get(5118, t0); }
    public static WsaaMessage dmh5119i(String t0) { return get(5119, t0); }
    public static WsaaMessage dmh5120i(String t0) { return get(5120, t0); }
    /**
     * A warning with two tokens follows the same positional rule. dmh5121w("P", "Q") reaches the
     * table as number 5121, names {"0", "1"}, values {"P", "Q"}.
     */
    public static WsaaMessage dmh5121w(String t0, String t1) { return get(5121, t0, t1); }
    public static WsaaMessage dmh5122e(String t0) { return get(5122, t0); }
    public static WsaaMessage dmh5123e(String t0) { return get(5123, t0); }
    public static WsaaMessage dmh5124e() { return get(5124); }
    public static WsaaMessage dmh5125e(String t0, String t1) { return get(5125, t0, t1); }
    public static WsaaMessage dmh5126e() { return get(5126); }
    public static WsaaMessage dmh5127e() { return get(5127); }
    public static WsaaMessage dmh5128e() { return get(5128); }
    public static WsaaMessage dmh5129e() { return get(5129); }
    public static WsaaMessage dmh5130e(String t0, String t1) { return get(5130, t0, t1); }
    public static WsaaMessage dmh5132e() { return get(5132); }
    public static WsaaMessage dmh5133e(String t0) { return get(5133, t0); }
    public static WsaaMessage dmh5134w(String t0) { return get(5134, t0); }
    public static WsaaMessage dmh5135w(String t0) { return get(5135, t0); }
    public static WsaaMessage dmh5137e(String t0) { return get(5137, t0); }
    public static WsaaMessage dmh5139e(String t0) { return get(5139, t0); }
    /**
     * Every call runs get afresh and builds new arrays. This class holds no cache, so repeated
     * calls with equal arguments each go to the table separately.
     */
    public static WsaaMessage dmh5144w(String t0, String t1) { return get(5144, t0, t1); }
    public static WsaaMessage dmh5146w(String t0) { return get(5146, t0); }
    public static WsaaMessage dmh5147e(String t0) { return get(5147, t0); }
    public static WsaaMessage dmh5148e(String t0) { return get(5148, t0); }
    public static WsaaMessage dmh5149e(String t0, String t1) { return get(5149, t0, t1); }
    public static WsaaMessage dmh5150e() { return get(5150); }
    public static WsaaMessage dmh5151e(String t0) { return get(5151, t0); }
    public static WsaaMessage dmh5152e(String t0) { return get(5152, t0); }
    public static WsaaMessage dmh5153e() { return get(5153); }
    public static WsaaMessage dmh5154e() { return get(5154); }
    public static WsaaMessage dmh5155i() { return get(5155); }
    public static WsaaMessage dmh5157e(String t0) { return get(5157, t0); }
    public static WsaaMessage dmh5158e() { return get(5158); }
    public static WsaaMessage dmh5159e() { return get(5159); }
    public static WsaaMessage dmh5160e() { return get(5160); }
    public static WsaaMessage dmh5161e() { return get(5161); }
    public static WsaaMessage dmh5162e() { return get(5162); }
    public static WsaaMessage dmh5163i(String t0) { return get(5163, t0); }
    public static WsaaMessage dmh5164i(String t0) { return get(5164, t0); }
    public static WsaaMessage dmh5165e(String t0) { return get(5165, t0); }
    public static WsaaMessage dmh5166e(String t0) { return get(5166, t0); }
    public static WsaaMessage dmh5167e() { return get(5167); }
    public static WsaaMessage dmh5168i(String t0, String t1) { return get(5168, t0, t1); }
    public static WsaaMessage dmh5169i() { return get(5169); }
    public static WsaaMessage dmh5170w() { return get(5170); }
    public static WsaaMessage dmh5171e() { return get(5171); }
    public static WsaaMessage dmh5172i() { return get(5172); }
    /**
     * Three-token form: dmh5173e("a", "b", "c") yields names {"0", "1", "2"}. With positional
     * naming, the highest name is always the argument count minus one, here 3 − 1 = 2.
     */
    public static WsaaMessage dmh5173e(String t0, String t1, String t2) { return get(5173, t0, t1, t2); }
    public static WsaaMessage dmh5174e(String t0, String t1) { return get(5174, t0, t1); }
    /**
     * Same shape as dmh5173e but number 5175. Because the arrays are built per call, the two
     * wrappers share nothing beyond the get method itself.
     */
    public static WsaaMessage dmh5175e(String t0, String t1, String t2) { return get(5175, t0, t1, t2); }
    public static WsaaMessage dmh5176e(String t0) { return get(5176, t0); }
    public static WsaaMessage dmh5179e() { return get(5179); }
    public static WsaaMessage dmh5183e(String t0) { return get(5183, t0); }
    public static WsaaMessage dmh5184e(String t0) { return get(5184, t0); }
    public static WsaaMessage dmh5190e(String t0) { return get(5190, t0); }
    public static WsaaMessage dmh5191e(String t0, String t1) { return get(5191, t0, t1); }
    public static WsaaMessage dmh5192e(String t0) { return get(5192, t0); }
    public static WsaaMessage dmh5193e(String t0, String t1) { return get(5193, t0, t1); }
    public static WsaaMessage dmh5194e(String t0, String t1) { return get(5194, t0, t1); }
    public static WsaaMessage dmh5195e(String t0, String t1) { return get(5195, t0, t1); }
    public static WsaaMessage dmh5196e(String t0) { return get(5196, t0); }
    public static WsaaMessage dmh5197e(String t0, String t1) { return get(5197, t0, t1); }
    public static WsaaMessage dmh5200e(String t0, String t1) { return get(5200, t0, t1); }
    public static WsaaMessage dmh5210e(String t0, String t1) { return get(5210, t0, t1); }
    public static WsaaMessage dmh5211e(String t0) { return get(5211, t0); }
    public static WsaaMessage dmh5225i() { return get(5225); }
    public static WsaaMessage dmh5226i() { return get(5226); }
    public static WsaaMessage dmh5231e(String t0) { return get(5231, t0); }
    public static WsaaMessage dmh5232e(String t0) { return get(5232, t0); }
    public static WsaaMessage dmh5233e(String t0) { return get(5233, t0); }
    public static WsaaMessage dmh5235e(String t0) { return get(5235, t0); }
    public static WsaaMessage dmh5236e(String t0, String t1) { return get(5236, t0, t1); }
    public static WsaaMessage dmh5237e(String t0) { return get(5237, t0); }
    public static WsaaMessage dmh5238e(String t0, String t1) { return get(5238, t0, t1); }
    public static WsaaMessage dmh5239e(String t0, String t1) { return get(5239, t0, t1); }
    public static WsaaMessage dmh5240e(String t0) { return get(5240, t0); }
    public static WsaaMessage dmh5241e() { return get(5241); }
    public static WsaaMessage dmh5242e(String t0, String t1) { return get(5242, t0, t1); }
    public static WsaaMessage dmh5243e(String t0, String t1) { return get(5243, t0, t1); }
    public static WsaaMessage dmh5244e(String t0, String t1) { return get(5244, t0, t1); }
    public static WsaaMessage dmh5245e(String t0, String t1) { return get(5245, t0, t1); }
    public static WsaaMessage dmh5246e(String t0) { return get(5246, t0); }
    public static WsaaMessage dmh5247e(String t0, String t1) { return get(5247, t0, t1); }
    public static WsaaMessage dmh5248e(String t0) { return get(5248, t0); }
    public static WsaaMessage dmh5249e(String t0) { return get(5249, t0); }
    public static WsaaMessage dmh5250e(String t0, String t1) { return get(5250, t0, t1); }
    public static WsaaMessage dmh5253e(String t0) { return get(5253, t0); }
    public static WsaaMessage dmh5254e(String t0) { return get(5254, t0); }
    public static WsaaMessage dmh5255e() { return get(5255); }
    public static WsaaMessage dmh5256e(String t0) { return get(5256, t0); }
    public static WsaaMessage dmh5257e(String t0) { return get(5257, t0); }
    public static WsaaMessage dmh5258e(String t0, String t1) { return get(5258, t0, t1); }
    public static WsaaMessage dmh5259e(String t0) { return get(5259, t0); }
    public static WsaaMessage dmh5261e() { return get(5261); }
    public static WsaaMessage dmh5262w(String t0) { return get(5262, t0); }
    public static WsaaMessage dmh5263e(String t0) { return get(5263, t0); }
    public static WsaaMessage dmh5264e(String t0, String t1) { return get(5264, t0, t1); }
    public static WsaaMessage dmh5265e(String t0) { return get(5265, t0); }
    public static WsaaMessage dmh5266e(String t0) { return get(5266, t0); }
    public static WsaaMessage dmh5267e(String t0, String t1) { return get(5267, t0, t1); }
    public static WsaaMessage dmh5268w() { return get(5268); }
    public static WsaaMessage dmh5269e(String t0) { return get(5269, t0); }
    public static WsaaMessage dmh5270e(String t0) { return get(5270, t0); }
    public static WsaaMessage dmh5271e(String t0, String t1) { return get(5271, t0, t1); }
    public static WsaaMessage dmh5272e(String t0, String t1) { return get(5272, t0, t1); }
    public static WsaaMessage dmh5273e(String t0, String t1) { return get(5273, t0, t1); }
    /**
     * Among wrappers for consecutive numbers, some take no arguments and others take one or two.
     * Moving a call from one wrapper to a neighbour can change how many tokens reach the table,
     * not just the number.
     */
    public static WsaaMessage dmh5275e() { return get(5275); }
    public static WsaaMessage dmh5276e(String t0) { return get(5276, t0); }
    public static WsaaMessage dmh5277e(String t0, String t1) { return get(5277, t0, t1); }
    public static WsaaMessage dmh5278e(String t0) { return get(5278, t0); }
    public static WsaaMessage dmh5279e(String t0) { return get(5279, t0); }
    public static WsaaMessage dmh5280e(String t0, String t1) { return get(5280, t0, t1); }
    public static WsaaMessage dmh5281e(String t0) { return get(5281, t0); }
    public static WsaaMessage dmh5282e(String t0) { return get(5282, t0); }
    public static WsaaMessage dmh5283e(String t0, String t1) { return get(5283, t0, t1); }
    public static WsaaMessage dmh5284e(String t0, String t1) { return get(5284, t0, t1); }
    public static WsaaMessage dmh5285e(String t0) { return get(5285, t0); }
    public static WsaaMessage dmh5286e(String t0, String t1) { return get(5286, t0, t1); }
    public static WsaaMessage dmh5287e(String t0) { return get(5287, t0); }
    public static WsaaMessage dmh5288e(String t0, String t1) { return get(5288, t0, t1); }
    public static WsaaMessage dmh5289e(String t0) { return get(5289, t0); }
    public static WsaaMessage dmh5291e(String t0, String t1) { return get(5291, t0, t1); }
    public static WsaaMessage dmh5292e(String t0) { return get(5292, t0); }
    public static WsaaMessage dmh5294i() { return get(5294); }
    public static WsaaMessage dmh5295w() { return get(5295); }
    public static WsaaMessage dmh5296i(String t0) { return get(5296, t0); }
    /**
     * An error with three tokens: t0, t1 and t2 arrive as "0", "1" and "2". Passing fewer values
     * is impossible through this wrapper, because Java requires all three parameters.
     */
    public static WsaaMessage dmh5297e(String t0, String t1, String t2) { return get(5297, t0, t1, t2); }
    public static WsaaMessage dmh5298i(String t0) { return get(5298, t0); }
    public static WsaaMessage dmh5299e(String t0, String t1) { return get(5299, t0, t1); }
    public static WsaaMessage dmh5300e(String t0) { return get(5300, t0); }
    public static WsaaMessage dmh5301e(String t0) { return get(5301, t0); }
    public static WsaaMessage dmh5302e(String t0, String t1) { return get(5302, t0, t1); }
    public static WsaaMessage dmh5304e() { return get(5304); }
    public static WsaaMessage dmh5307e(String t0, String t1) { return get(5307, t0, t1); }
    /**
     * dmh5308e("x", "y", "z") gives get(5308, "x", "y", "z"). The varargs array has length 3, so
     * the loop in get runs for i = 0, 1 and 2.
     */
    public static WsaaMessage dmh5308e(String t0, String t1, String t2) { return get(5308, t0, t1, t2); }
    public static WsaaMessage dmh5309e(String t0) { return get(5309, t0); }
    public static WsaaMessage dmh5310e(String t0) { return get(5310, t0); }
    public static WsaaMessage dmh5312e(String t0) { return get(5312, t0); }
    public static WsaaMessage dmh5313e(String t0) { return get(5313, t0); }
    public static WsaaMessage dmh5314e(String t0) { return get(5314, t0); }
    public static WsaaMessage dmh5315e(String t0) { return get(5315, t0); }
    public static WsaaMessage dmh5316e(String t0) { return get(5316, t0); }
    public static WsaaMessage dmh5317e(String t0) { return get(5317, t0); }
    public static WsaaMessage dmh5319e(String t0) { return get(5319, t0); }
    public static WsaaMessage dmh5320e() { return get(5320); }
    public static WsaaMessage dmh5321e(String t0) { return get(5321, t0); }
    public static WsaaMessage dmh5322e(String t0) { return get(5322, t0); }
    public static WsaaMessage dmh5324e(String t0) { return get(5324, t0); }
    public static WsaaMessage dmh5325e(String t0) { return get(5325, t0); }
    public static WsaaMessage dmh5328e(String t0) { return get(5328, t0); }
    public static WsaaMessage dmh5329e(String t0) { return get(5329, t0); }
    public static WsaaMessage dmh5330e(String t0) { return get(5330, t0); }
    public static WsaaMessage dmh5331e(String t0) { return get(5331, t0); }
    public static WsaaMessage dmh5332e(String t0) { return get(5332, t0); }
    public static WsaaMessage dmh5333e(String t0) { return get(5333, t0); }
    /**
     * Four-token form: names "0" to "3". For dmh5334e(a, b, c, d), d is the value named "3".
     */
    public static WsaaMessage dmh5334e(String t0, String t1, String t2, String t3) { return get(5334, t0, t1, t2, t3); }
    public static WsaaMessage dmh5335e() { return get(5335); }
    public static WsaaMessage dmh5336e() { return get(5336); }
    public static WsaaMessage dmh5337e(String t0, String t1) { return get(5337, t0, t1); }
    public static WsaaMessage dmh5338e(String t0, String t1) { return get(5338, t0, t1); }
    public static WsaaMessage dmh5339e(String t0, String t1, String t2) { return get(5339, t0, t1, t2); }
    /**
     * Five tokens, the most taken by any wrapper here. get builds names "0" through "4", and the
     * loop runs five times, for i from 0 to 4.
     */
    public static WsaaMessage dmh5340i(String t0, String t1, String t2, String t3, String t4) { return get(5340, t0, t1, t2, t3, t4); }
    public static WsaaMessage dmh5341i(String t0) { return get(5341, t0); }
    public static WsaaMessage dmh5342e() { return get(5342); }
    public static WsaaMessage dmh5344e() { return get(5344); }
    public static WsaaMessage dmh5346i() { return get(5346); }
    public static WsaaMessage dmh5347e() { return get(5347); }
    public static WsaaMessage dmh5348e() { return get(5348); }
    public static WsaaMessage dmh5349w() { return get(5349); }
    /**
     * Another four-token error: dmh5351e passes t0 to t3 under names "0" to "3", in parameter
     * order.
     */
    public static WsaaMessage dmh5351e(String t0, String t1, String t2, String t3) { return get(5351, t0, t1, t2, t3); }
    public static WsaaMessage dmh5352w() { return get(5352); }
    public static WsaaMessage dmh5353w() { return get(5353); }
    public static WsaaMessage dmh5355e(String t0) { return get(5355, t0); }
    public static WsaaMessage dmh5356w(String t0, String t1) { return get(5356, t0, t1); }
    public static WsaaMessage dmh5357i(String t0) { return get(5357, t0); }
    public static WsaaMessage dmh5358i(String t0) { return get(5358, t0); }
    public static WsaaMessage dmh5359e() { return get(5359); }
    public static WsaaMessage dmh5360e() { return get(5360); }
    public static WsaaMessage dmh5361e(String t0, String t1) { return get(5361, t0, t1); }
    public static WsaaMessage dmh5362i(String t0) { return get(5362, t0); }
    public static WsaaMessage dmh5363i() { return get(5363); }
    public static WsaaMessage dmh5364e(String t0) { return get(5364, t0); }
    public static WsaaMessage dmh5365e(String t0) { return get(5365, t0); }
    public static WsaaMessage dmh5366i(String t0) { return get(5366, t0); }
    public static WsaaMessage dmh5367i(String t0) { return get(5367, t0); }
    public static WsaaMessage dmh5368w(String t0, String t1) { return get(5368, t0, t1); }
    public static WsaaMessage dmh5369e() { return get(5369); }
    public static WsaaMessage dmh5370e(String t0) { return get(5370, t0); }
    public static WsaaMessage dmh5371e(String t0) { return get(5371, t0); }
    public static WsaaMessage dmh5372i() { return get(5372); }
    public static WsaaMessage dmh5373i(String t0) { return get(5373, t0); }
    public static WsaaMessage dmh5374e() { return get(5374); }
    public static WsaaMessage dmh5377w(String t0, String t1) { return get(5377, t0, t1); }
    public static WsaaMessage dmh5379e(String t0, String t1) { return get(5379, t0, t1); }
    public static WsaaMessage dmh5380e(String t0, String t1) { return get(5380, t0, t1); }
    public static WsaaMessage dmh5381e() { return get(5381); }
    /**
     * From here through dmh5411i, each wrapper takes no arguments and has an i suffix. These
     * thirty methods differ only in the number passed, 5382 up to 5411, and each calls get with
     * empty name and value arrays.
     */
    public static WsaaMessage dmh5382i() { return get(5382); }
    public static WsaaMessage dmh5383i() { return get(5383); }
    public static WsaaMessage dmh5384i() { return get(5384); }
    public static WsaaMessage dmh5385i() { return get(5385); }
    public static WsaaMessage dmh5386i() { return get(5386); }
    public static WsaaMessage dmh5387i() { return get(5387); }
    public static WsaaMessage dmh5388i() { return get(5388); }
    public static WsaaMessage dmh5389i() { return get(5389); }
    public static WsaaMessage dmh5390i() { return get(5390); }
    public static WsaaMessage dmh5391i() { return get(5391); }
    public static WsaaMessage dmh5392i() { return get(5392); }
    public static WsaaMessage dmh5393i() { return get(5393); }
    public static WsaaMessage dmh5394i() { return get(5394); }
    public static WsaaMessage dmh5395i() { return get(5395); }
    public static WsaaMessage dmh5396i() { return get(5396); }
    public static WsaaMessage dmh5397i() { return get(5397); }
    public static WsaaMessage dmh5398i() { return get(5398); }
    public static WsaaMessage dmh5399i() { return get(5399); }
    public static WsaaMessage dmh5400i() { return get(5400); }
    public static WsaaMessage dmh5401i() { return get(5401); }
    public static WsaaMessage dmh5402i() { return get(5402); }
    public static WsaaMessage dmh5403i() { return get(5403); }
    public static WsaaMessage dmh5404i() { return get(5404); }
    public static WsaaMessage dmh5405i() { return get(5405); }
    public static WsaaMessage dmh5406i() { return get(5406); }
    public static WsaaMessage dmh5407i() { return get(5407); }
    public static WsaaMessage dmh5408i() { return get(5408); }
    public static WsaaMessage dmh5409i() { return get(5409); }
    public static WsaaMessage dmh5410i() { return get(5410); }
    public static WsaaMessage dmh5411i() { return get(5411); }
    /**
     * After the run of argument-free messages, dmh5412w takes two tokens again. The signature of
     * each wrapper, not its neighbours, decides how many values are sent.
     */
    public static WsaaMessage dmh5412w(String t0, String t1) { return get(5412, t0, t1); }
    public static WsaaMessage dmh5413i(String t0) { return get(5413, t0); }
    public static WsaaMessage dmh5414e(String t0, String t1, String t2) { return get(5414, t0, t1, t2); }
    public static WsaaMessage dmh5415e(String t0, String t1) { return get(5415, t0, t1); }
    public static WsaaMessage dmh5419e(String t0) { return get(5419, t0); }
    public static WsaaMessage dmh5420w(String t0, String t1) { return get(5420, t0, t1); }
    public static WsaaMessage dmh5421e() { return get(5421); }
    public static WsaaMessage dmh5422w() { return get(5422); }
    public static WsaaMessage dmh5425w(String t0, String t1) { return get(5425, t0, t1); }
    public static WsaaMessage dmh5426e(String t0) { return get(5426, t0); }
    /**
     * A warning with three tokens: dmh5427w("a", "b", "c") reaches the table as number 5427 with
     * names {"0", "1", "2"}.
     */
    public static WsaaMessage dmh5427w(String t0, String t1, String t2) { return get(5427, t0, t1, t2); }
    public static WsaaMessage dmh5428i() { return get(5428); }
    public static WsaaMessage dmh5429w() { return get(5429); }
    public static WsaaMessage dmh5431e(String t0) { return get(5431, t0); }
    public static WsaaMessage dmh5432e() { return get(5432); }
    public static WsaaMessage dmh5433e(String t0) { return get(5433, t0); }
    public static WsaaMessage dmh5434e(String t0) { return get(5434, t0); }
    public static WsaaMessage dmh5435e(String t0) { return get(5435, t0); }
    public static WsaaMessage dmh5436e(String t0) { return get(5436, t0); }
    public static WsaaMessage dmh5437e(String t0) { return get(5437, t0); }
    public static WsaaMessage dmh5438e() { return get(5438); }
    public static WsaaMessage dmh5439e() { return get(5439); }
    public static WsaaMessage dmh5446e(String t0) { return get(5446, t0); }
    public static WsaaMessage dmh5447e(String t0) { return get(5447, t0); }
    public static WsaaMessage dmh5448e(String t0, String t1) { return get(5448, t0, t1); }
    public static WsaaMessage dmh5449e(String t0, String t1, String t2) { return get(5449, t0, t1, t2); }
    public static WsaaMessage dmh5450e() { return get(5450); }
    public static WsaaMessage dmh5451e() { return get(5451); }
    public static WsaaMessage dmh5452e() { return get(5452); }
    public static WsaaMessage dmh5453e(String t0) { return get(5453, t0); }
    public static WsaaMessage dmh5454e() { return get(5454); }
    public static WsaaMessage dmh5455e() { return get(5455); }
    public static WsaaMessage dmh5456e() { return get(5456); }
    public static WsaaMessage dmh5457e() { return get(5457); }
    public static WsaaMessage dmh5458e() { return get(5458); }
    public static WsaaMessage dmh5459e(String t0) { return get(5459, t0); }
    public static WsaaMessage dmh5460e(String t0) { return get(5460, t0); }
    public static WsaaMessage dmh5464w(String t0) { return get(5464, t0); }
    public static WsaaMessage dmh5465e(String t0) { return get(5465, t0); }
    public static WsaaMessage dmh5466e(String t0) { return get(5466, t0); }
    /**
     * A four-token error. Since all four parameters are Strings, numeric values must be converted
     * to text by the caller before this call; get only names them.
     */
    public static WsaaMessage dmh5467e(String t0, String t1, String t2, String t3) { return get(5467, t0, t1, t2, t3); }
    public static WsaaMessage dmh5468e(String t0, String t1) { return get(5468, t0, t1); }
    public static WsaaMessage dmh5472w(String t0, String t1) { return get(5472, t0, t1); }
    public static WsaaMessage dmh5473e() { return get(5473); }
    public static WsaaMessage dmh5474e(String t0, String t1) { return get(5474, t0, t1); }
    public static WsaaMessage dmh5475e(String t0) { return get(5475, t0); }
    public static WsaaMessage dmh5476e(String t0, String t1) { return get(5476, t0, t1); }
    public static WsaaMessage dmh5477e(String t0, String t1) { return get(5477, t0, t1); }
    public static WsaaMessage dmh5478e(String t0, String t1) { return get(5478, t0, t1); }
    public static WsaaMessage dmh5479e(String t0, String t1) { return get(5479, t0, t1); }
    public static WsaaMessage dmh5486e(String t0) { return get(5486, t0); }
    /**
     * dmh5487e(a, b, c, d) builds a varargs array of length 4. Each value keeps its index as its
     * name, so c is named "2".
     */
    public static WsaaMessage dmh5487e(String t0, String t1, String t2, String t3) { return get(5487, t0, t1, t2, t3); }
    public static WsaaMessage dmh5488e(String t0) { return get(5488, t0); }
    public static WsaaMessage dmh5489e(String t0, String t1) { return get(5489, t0, t1); }
    public static WsaaMessage dmh5490e(String t0) { return get(5490, t0); }
    public static WsaaMessage dmh5491e(String t0) { return get(5491, t0); }
    public static WsaaMessage dmh5492e(String t0) { return get(5492, t0); }
    public static WsaaMessage dmh5493e(String t0) { return get(5493, t0); }
    public static WsaaMessage dmh5494e(String t0) { return get(5494, t0); }
    public static WsaaMessage dmh5495e(String t0) { return get(5495, t0); }
    public static WsaaMessage dmh5496e(String t0) { return get(5496, t0); }
    public static WsaaMessage dmh5497e(String t0) { return get(5497, t0); }
    public static WsaaMessage dmh5498e(String t0, String t1) { return get(5498, t0, t1); }
    public static WsaaMessage dmh5499e(String t0, String t1) { return get(5499, t0, t1); }
    public static WsaaMessage dmh5502e(String t0, String t1) { return get(5502, t0, t1); }
    public static WsaaMessage dmh5503e(String t0) { return get(5503, t0); }
    public static WsaaMessage dmh5504e(String t0, String t1) { return get(5504, t0, t1); }
    /**
     * dmh5505e and dmh5506e, next to each other, both take three tokens. They produce identical
     * names {"0", "1", "2"} and differ only in the number, 5505 against 5506.
     */
    public static WsaaMessage dmh5505e(String t0, String t1, String t2) { return get(5505, t0, t1, t2); }
    public static WsaaMessage dmh5506e(String t0, String t1, String t2) { return get(5506, t0, t1, t2); }
    public static WsaaMessage dmh5507e() { return get(5507); }
    public static WsaaMessage dmh5508e(String t0) { return get(5508, t0); }
    public static WsaaMessage dmh5510e(String t0) { return get(5510, t0); }
    public static WsaaMessage dmh5511w(String t0, String t1) { return get(5511, t0, t1); }
    public static WsaaMessage dmh5512i() { return get(5512); }
    public static WsaaMessage dmh5513w() { return get(5513); }
    public static WsaaMessage dmh5517e(String t0) { return get(5517, t0); }
    public static WsaaMessage dmh5518w() { return get(5518); }
    public static WsaaMessage dmh5519i() { return get(5519); }
    public static WsaaMessage dmh5520i(String t0) { return get(5520, t0); }
    public static WsaaMessage dmh5521i(String t0) { return get(5521, t0); }
    public static WsaaMessage dmh5522i() { return get(5522); }
    public static WsaaMessage dmh5523i() { return get(5523); }
    public static WsaaMessage dmh5524e(String t0) { return get(5524, t0); }
    /**
     * In this stretch the numbers step by larger amounts (5536, 5540, 5580). Each wrapper still
     * passes its number unchanged, so a gap has no effect on how the others behave.
     */
    public static WsaaMessage dmh5536e(String t0, String t1) { return get(5536, t0, t1); }
    public static WsaaMessage dmh5540e() { return get(5540); }
    public static WsaaMessage dmh5580e() { return get(5580); }
    public static WsaaMessage dmh5582e(String t0) { return get(5582, t0); }
    public static WsaaMessage dmh5583e(String t0) { return get(5583, t0); }
    public static WsaaMessage dmh5601e(String t0) { return get(5601, t0); }
    public static WsaaMessage dmh5610e(String t0, String t1) { return get(5610, t0, t1); }
    /**
     * A three-token error: t2 goes under name "2". Callers that need a name other than a position
     * must use getDmhMessage instead of this wrapper.
     */
    public static WsaaMessage dmh5620e(String t0, String t1, String t2) { return get(5620, t0, t1, t2); }
    public static WsaaMessage dmh5621e(String t0, String t1) { return get(5621, t0, t1); }
    public static WsaaMessage dmh5622e(String t0, String t1, String t2) { return get(5622, t0, t1, t2); }
    public static WsaaMessage dmh5630e(String t0, String t1) { return get(5630, t0, t1); }
    public static WsaaMessage dmh5640e(String t0, String t1) { return get(5640, t0, t1); }
    public static WsaaMessage dmh5650e(String t0, String t1, String t2) { return get(5650, t0, t1, t2); }
    public static WsaaMessage dmh5651e(String t0, String t1) { return get(5651, t0, t1); }
    public static WsaaMessage dmh5660e(String t0, String t1, String t2) { return get(5660, t0, t1, t2); }
    public static WsaaMessage dmh5670e(String t0, String t1, String t2) { return get(5670, t0, t1, t2); }
    public static WsaaMessage dmh5710e(String t0, String t1) { return get(5710, t0, t1); }
    public static WsaaMessage dmh5740e() { return get(5740); }
    public static WsaaMessage dmh5743e(String t0) { return get(5743, t0); }
    public static WsaaMessage dmh5744i(String t0) { return get(5744, t0); }
    public static WsaaMessage dmh5745e(String t0) { return get(5745, t0); }
    public static WsaaMessage dmh5760e(String t0) { return get(5760, t0); }
    public static WsaaMessage dmh5762i(String t0) { return get(5762, t0); }
    public static WsaaMessage dmh5763e(String t0) { return get(5763, t0); }
    public static WsaaMessage dmh5800i(String t0) { return get(5800, t0); }
    public static WsaaMessage dmh5801e(String t0) { return get(5801, t0); }
    public static WsaaMessage dmh5810e(String t0) { return get(5810, t0); }
    public static WsaaMessage dmh5811e(String t0) { return get(5811, t0); }
    public static WsaaMessage dmh5830e(String t0) { return get(5830, t0); }
    public static WsaaMessage dmh5850e() { return get(5850); }
    /**
     * An informational message with two tokens: dmh5856i("m", "n") sends number 5856, names {"0",
     * "1"}, values {"m", "n"}.
     */
    public static WsaaMessage dmh5856i(String t0, String t1) { return get(5856, t0, t1); }
    public static WsaaMessage dmh5870e() { return get(5870); }
    public static WsaaMessage dmh5890e(String t0, String t1, String t2) { return get(5890, t0, t1, t2); }
    public static WsaaMessage dmh5900e(String t0) { return get(5900, t0); }
    public static WsaaMessage dmh5910e(String t0, String t1) { return get(5910, t0, t1); }
    public static WsaaMessage dmh5920e(String t0) { return get(5920, t0); }
    public static WsaaMessage dmh5921e(String t0) { return get(5921, t0); }
    public static WsaaMessage dmh5922e(String t0, String t1) { return get(5922, t0, t1); }
    public static WsaaMessage dmh5923e(String t0, String t1) { return get(5923, t0, t1); }
    public static WsaaMessage dmh5924e(String t0, String t1, String t2) { return get(5924, t0, t1, t2); }
    public static WsaaMessage dmh5925e(String t0) { return get(5925, t0); }
    public static WsaaMessage dmh5930e(String t0) { return get(5930, t0); }
    public static WsaaMessage dmh5950e(String t0) { return get(5950, t0); }
    public static WsaaMessage dmh5951e(String t0) { return get(5951, t0); }
    public static WsaaMessage dmh5973e(String t0) { return get(5973, t0); }
    public static WsaaMessage dmh5974e(String t0) { return get(5974, t0); }
    public static WsaaMessage dmh5975e(String t0, String t1) { return get(5975, t0, t1); }
    public static WsaaMessage dmh5976e(String t0) { return get(5976, t0); }
    public static WsaaMessage dmh5977e(String t0) { return get(5977, t0); }
    public static WsaaMessage dmh5980e() { return get(5980); }
    public static WsaaMessage dmh5983e(String t0) { return get(5983, t0); }
    public static WsaaMessage dmh5984e() { return get(5984); }
    public static WsaaMessage dmh5985e() { return get(5985); }
    public static WsaaMessage dmh5986e(String t0) { return get(5986, t0); }
    public static WsaaMessage dmh5988e(String t0) { return get(5988, t0); }
    /**
     * The numbers move past 5999 into the 6000s. The path is the same, because the table call sees
     * only the integer and never a range or prefix.
     */
    public static WsaaMessage dmh6000e(String t0) { return get(6000, t0); }
    public static WsaaMessage dmh6020e() { return get(6020); }
    public static WsaaMessage dmh6021e() { return get(6021); }
    public static WsaaMessage dmh6022e() { return get(6022); }
    public static WsaaMessage dmh6023e() { return get(6023); }
    public static WsaaMessage dmh6024e() { return get(6024); }
    public static WsaaMessage dmh6030e() { return get(6030); }
    public static WsaaMessage dmh6050e(String t0, String t1) { return get(6050, t0, t1); }
    public static WsaaMessage dmh6051e() { return get(6051); }
    public static WsaaMessage dmh6052e(String t0, String t1) { return get(6052, t0, t1); }
    public static WsaaMessage dmh6053e(String t0) { return get(6053, t0); }
    public static WsaaMessage dmh6054e() { return get(6054); }
    public static WsaaMessage dmh6055e() { return get(6055); }
    public static WsaaMessage dmh6056e() { return get(6056); }
    public static WsaaMessage dmh6058e(String t0) { return get(6058, t0); }
    public static WsaaMessage dmh6061e(String t0, String t1) { return get(6061, t0, t1); }
    public static WsaaMessage dmh6070e(String t0, String t1, String t2) { return get(6070, t0, t1, t2); }
    public static WsaaMessage dmh6090e() { return get(6090); }
    public static WsaaMessage dmh6092e(String t0) { return get(6092, t0); }
    public static WsaaMessage dmh6093e() { return get(6093); }
    public static WsaaMessage dmh6110e() { return get(6110); }
    public static WsaaMessage dmh6111e(String t0) { return get(6111, t0); }
    public static WsaaMessage dmh6113e(String t0) { return get(6113, t0); }
    public static WsaaMessage dmh6141e(String t0) { return get(6141, t0); }
    public static WsaaMessage dmh6150i(String t0) { return get(6150, t0); }
    public static WsaaMessage dmh6151i() { return get(6151); }
    public static WsaaMessage dmh6170i() { return get(6170); }
    public static WsaaMessage dmh6172i() { return get(6172); }
    public static WsaaMessage dmh6180i() { return get(6180); }
    public static WsaaMessage dmh6181e() { return get(6181); }
    public static WsaaMessage dmh6182e() { return get(6182); }
    public static WsaaMessage dmh6190i() { return get(6190); }
    public static WsaaMessage dmh6193e(String t0) { return get(6193, t0); }
    public static WsaaMessage dmh6220e(String t0) { return get(6220, t0); }
    public static WsaaMessage dmh6341e() { return get(6341); }
    public static WsaaMessage dmh6353e(String t0) { return get(6353, t0); }
    public static WsaaMessage dmh6370e(String t0) { return get(6370, t0); }
    public static WsaaMessage dmh6381e() { return get(6381); }
    /**
     * The 7000s start here, again through get. dmh7014i passes 7014 with empty arrays.
     */
    public static WsaaMessage dmh7014i() { return get(7014); }
    public static WsaaMessage dmh7015e() { return get(7015); }
    public static WsaaMessage dmh7016e(String t0) { return get(7016, t0); }
    public static WsaaMessage dmh7020i(String t0) { return get(7020, t0); }
    public static WsaaMessage dmh7021i(String t0) { return get(7021, t0); }
    /**
     * dmh7022i takes three tokens even though it has an i suffix. Token count and suffix letter
     * stay independent in this range too.
     */
    public static WsaaMessage dmh7022i(String t0, String t1, String t2) { return get(7022, t0, t1, t2); }
    public static WsaaMessage dmh7023i() { return get(7023); }
    public static WsaaMessage dmh7024i(String t0, String t1) { return get(7024, t0, t1); }
    public static WsaaMessage dmh7025i() { return get(7025); }
    public static WsaaMessage dmh7080e() { return get(7080); }
    public static WsaaMessage dmh7081i() { return get(7081); }
    public static WsaaMessage dmh7082e(String t0) { return get(7082, t0); }
    public static WsaaMessage dmh7083e() { return get(7083); }
    public static WsaaMessage dmh7140e(String t0) { return get(7140, t0); }
    public static WsaaMessage dmh7150e(String t0) { return get(7150, t0); }
    public static WsaaMessage dmh7181e(String t0) { return get(7181, t0); }
    public static WsaaMessage dmh7200e() { return get(7200); }
    public static WsaaMessage dmh7201e() { return get(7201); }
    public static WsaaMessage dmh7202e() { return get(7202); }
    public static WsaaMessage dmh7204e() { return get(7204); }
    public static WsaaMessage dmh7220e() { return get(7220); }
    public static WsaaMessage dmh7222e(String t0) { return get(7222, t0); }
    public static WsaaMessage dmh7223e(String t0) { return get(7223, t0); }
    public static WsaaMessage dmh7224e(String t0) { return get(7224, t0); }
    public static WsaaMessage dmh7260e(String t0) { return get(7260, t0); }
    public static WsaaMessage dmh7262e(String t0) { return get(7262, t0); }
    public static WsaaMessage dmh7280e() { return get(7280); }
    public static WsaaMessage dmh7281i() { return get(7281); }
    public static WsaaMessage dmh7290e() { return get(7290); }
    public static WsaaMessage dmh7310i() { return get(7310); }
    public static WsaaMessage dmh7311i() { return get(7311); }
    public static WsaaMessage dmh7312i() { return get(7312); }
    public static WsaaMessage dmh7313i() { return get(7313); }
    public static WsaaMessage dmh7330e() { return get(7330); }
    public static WsaaMessage dmh7331e(String t0) { return get(7331, t0); }
    public static WsaaMessage dmh7332e(String t0) { return get(7332, t0); }
    public static WsaaMessage dmh7340e(String t0) { return get(7340, t0); }
    public static WsaaMessage dmh7341e(String t0) { return get(7341, t0); }
    public static WsaaMessage dmh7351e() { return get(7351); }
    public static WsaaMessage dmh7352e(String t0) { return get(7352, t0); }
    public static WsaaMessage dmh7353e(String t0) { return get(7353, t0); }
    public static WsaaMessage dmh7380e(String t0) { return get(7380, t0); }
    public static WsaaMessage dmh7381e() { return get(7381); }
    public static WsaaMessage dmh7382e(String t0) { return get(7382, t0); }
    public static WsaaMessage dmh7410e() { return get(7410); }
    public static WsaaMessage dmh7411e() { return get(7411); }
    public static WsaaMessage dmh7412e(String t0) { return get(7412, t0); }
    public static WsaaMessage dmh7425i() { return get(7425); }
    public static WsaaMessage dmh7521e(String t0) { return get(7521, t0); }
    public static WsaaMessage dmh7540e(String t0) { return get(7540, t0); }
    public static WsaaMessage dmh7560e(String t0) { return get(7560, t0); }
    public static WsaaMessage dmh7561e(String t0) { return get(7561, t0); }
    public static WsaaMessage dmh7571e() { return get(7571); }
    public static WsaaMessage dmh7611e(String t0) { return get(7611, t0); }
    public static WsaaMessage dmh7612e(String t0) { return get(7612, t0); }
    public static WsaaMessage dmh7613e(String t0) { return get(7613, t0); }
    public static WsaaMessage dmh7614e(String t0) { return get(7614, t0); }
    /**
     * dmh7615e(a, b, c) builds names {"0", "1", "2"}. The result object comes straight from
     * MsgMgrTable.message, which this method returns without change.
     */
    public static WsaaMessage dmh7615e(String t0, String t1, String t2) { return get(7615, t0, t1, t2); }
    public static WsaaMessage dmh7616e(String t0) { return get(7616, t0); }
    public static WsaaMessage dmh7617e(String t0) { return get(7617, t0); }
    public static WsaaMessage dmh7618e(String t0) { return get(7618, t0); }
    public static WsaaMessage dmh7619e(String t0, String t1, String t2) { return get(7619, t0, t1, t2); }
    public static WsaaMessage dmh7621w(String t0) { return get(7621, t0); }
    public static WsaaMessage dmh7622e(String t0) { return get(7622, t0); }
    public static WsaaMessage dmh7623i() { return get(7623); }
    public static WsaaMessage dmh7624e(String t0) { return get(7624, t0); }
    public static WsaaMessage dmh7626i(String t0) { return get(7626, t0); }
    public static WsaaMessage dmh7628e(String t0, String t1, String t2) { return get(7628, t0, t1, t2); }
    public static WsaaMessage dmh7629e(String t0) { return get(7629, t0); }
    public static WsaaMessage dmh7630e(String t0) { return get(7630, t0); }
    public static WsaaMessage dmh7631e(String t0) { return get(7631, t0); }
    public static WsaaMessage dmh7632e(String t0) { return get(7632, t0); }
    public static WsaaMessage dmh7635e(String t0) { return get(7635, t0); }
    public static WsaaMessage dmh7636e(String t0) { return get(7636, t0); }
    public static WsaaMessage dmh7637e(String t0, String t1) { return get(7637, t0, t1); }
    public static WsaaMessage dmh7639e(String t0, String t1) { return get(7639, t0, t1); }
    public static WsaaMessage dmh7640e(String t0) { return get(7640, t0); }
    public static WsaaMessage dmh7641e(String t0) { return get(7641, t0); }
    public static WsaaMessage dmh7642e(String t0) { return get(7642, t0); }
    public static WsaaMessage dmh7643e(String t0) { return get(7643, t0); }
    public static WsaaMessage dmh7644e(String t0) { return get(7644, t0); }
    public static WsaaMessage dmh7645e(String t0) { return get(7645, t0); }
    public static WsaaMessage dmh7646e(String t0) { return get(7646, t0); }
    public static WsaaMessage dmh7647e(String t0) { return get(7647, t0); }
    public static WsaaMessage dmh7648e(String t0) { return get(7648, t0); }
    public static WsaaMessage dmh7649e() { return get(7649); }
    public static WsaaMessage dmh7650e(String t0, String t1, String t2) { return get(7650, t0, t1, t2); }
    public static WsaaMessage dmh7651e(String t0, String t1, String t2) { return get(7651, t0, t1, t2); }
    public static WsaaMessage dmh7652e(String t0, String t1) { return get(7652, t0, t1); }
    public static WsaaMessage dmh7653e(String t0, String t1) { return get(7653, t0, t1); }
    public static WsaaMessage dmh7654e(String t0, String t1) { return get(7654, t0, t1); }
    public static WsaaMessage dmh7655e(String t0, String t1, String t2) { return get(7655, t0, t1, t2); }
    public static WsaaMessage dmh7656e(String t0) { return get(7656, t0); }
    public static WsaaMessage dmh7657e(String t0, String t1) { return get(7657, t0, t1); }
    public static WsaaMessage dmh7658e(String t0) { return get(7658, t0); }
    public static WsaaMessage dmh7659w(String t0) { return get(7659, t0); }
    /**
     * A two-token warning. dmh7660w, dmh7661w and dmh7662w all share this shape and are told apart
     * only by the numbers 7660, 7661 and 7662 they pass.
     */
    public static WsaaMessage dmh7660w(String t0, String t1) { return get(7660, t0, t1); }
    public static WsaaMessage dmh7661w(String t0, String t1) { return get(7661, t0, t1); }
    public static WsaaMessage dmh7662w(String t0, String t1) { return get(7662, t0, t1); }
    public static WsaaMessage dmh7663i(String t0) { return get(7663, t0); }
    public static WsaaMessage dmh7664e(String t0) { return get(7664, t0); }
    public static WsaaMessage dmh7665e() { return get(7665); }
    public static WsaaMessage dmh7666e(String t0, String t1) { return get(7666, t0, t1); }
    public static WsaaMessage dmh7667i(String t0) { return get(7667, t0); }
    public static WsaaMessage dmh7668i(String t0) { return get(7668, t0); }
    public static WsaaMessage dmh7669i() { return get(7669); }
    /**
     * After 7669 the numbers jump to 7770. Callers still pick a message only by the method they
     * call; no runtime offset or arithmetic is applied to the number.
     */
    public static WsaaMessage dmh7770i(String t0) { return get(7770, t0); }
    public static WsaaMessage dmh7771w() { return get(7771); }
    public static WsaaMessage dmh7772i(String t0) { return get(7772, t0); }
    public static WsaaMessage dmh7773w(String t0) { return get(7773, t0); }
    public static WsaaMessage dmh7774e(String t0) { return get(7774, t0); }
    public static WsaaMessage dmh7775e() { return get(7775); }
    public static WsaaMessage dmh7776e(String t0, String t1) { return get(7776, t0, t1); }
    public static WsaaMessage dmh7777e() { return get(7777); }
    public static WsaaMessage dmh7880e(String t0, String t1) { return get(7880, t0, t1); }
    public static WsaaMessage dmh7882e(String t0) { return get(7882, t0); }
    public static WsaaMessage dmh7883e() { return get(7883); }
    public static WsaaMessage dmh7884e() { return get(7884); }
    /**
     * dmh7885e("a", "b", "c") gives get(7885, "a", "b", "c"), so value "c" travels under the name
     * "2".
     */
    public static WsaaMessage dmh7885e(String t0, String t1, String t2) { return get(7885, t0, t1, t2); }
    public static WsaaMessage dmh7886e(String t0, String t1) { return get(7886, t0, t1); }
    public static WsaaMessage dmh7887e(String t0, String t1) { return get(7887, t0, t1); }
    public static WsaaMessage dmh7888e(String t0, String t1) { return get(7888, t0, t1); }
    public static WsaaMessage dmh7889w() { return get(7889); }
    public static WsaaMessage dmh7890i(String t0, String t1) { return get(7890, t0, t1); }
    public static WsaaMessage dmh7891e(String t0, String t1) { return get(7891, t0, t1); }
    public static WsaaMessage dmh7893i(String t0) { return get(7893, t0); }
    public static WsaaMessage dmh7894i() { return get(7894); }
    public static WsaaMessage dmh7895i(String t0) { return get(7895, t0); }
    public static WsaaMessage dmh7896i(String t0) { return get(7896, t0); }
    public static WsaaMessage dmh7897e(String t0, String t1) { return get(7897, t0, t1); }
    public static WsaaMessage dmh7898e(String t0) { return get(7898, t0); }
    public static WsaaMessage dmh7899e(String t0, String t1) { return get(7899, t0, t1); }
    public static WsaaMessage dmh7900e() { return get(7900); }
    public static WsaaMessage dmh7901e(String t0) { return get(7901, t0); }
    public static WsaaMessage dmh7902i(String t0) { return get(7902, t0); }
    public static WsaaMessage dmh7903i(String t0) { return get(7903, t0); }
    public static WsaaMessage dmh7904i(String t0) { return get(7904, t0); }
    public static WsaaMessage dmh7905e() { return get(7905); }
    public static WsaaMessage dmh7906i() { return get(7906); }
    public static WsaaMessage dmh7907e(String t0, String t1) { return get(7907, t0, t1); }
    public static WsaaMessage dmh7908e(String t0) { return get(7908, t0); }
    public static WsaaMessage dmh7909w(String t0, String t1) { return get(7909, t0, t1); }
    /**
     * 9990, 9991 and 9992 each take four tokens, t0 to t3 named "0" to "3", and differ in number
     * and suffix letter: i, w, e. Only the number reaches get, so a caller chooses among the three
     * by picking the method, not by passing a level.
     */
    public static WsaaMessage dmh9990i(String t0, String t1, String t2, String t3) { return get(9990, t0, t1, t2, t3); }
    public static WsaaMessage dmh9991w(String t0, String t1, String t2, String t3) { return get(9991, t0, t1, t2, t3); }
    public static WsaaMessage dmh9992e(String t0, String t1, String t2, String t3) { return get(9992, t0, t1, t2, t3); }
    /**
     * The last wrapper takes one token: dmh9999i("T") becomes get(9999, "T"), with names {"0"} and
     * values {"T"}.
     */
    public static WsaaMessage dmh9999i(String t0) { return get(9999, t0); }
}
