package com.norlafen.btlib.protocal;

import java.util.ArrayList;

/**
 * The frames the app writes to a NORLAFEN scale (layouts in ScaleFrame).
 */
public class syncNorlafenInstruction {

    /** One frame per member, each saying its place in the list; an empty list is one frame of count 0. */
    public static ArrayList<byte[]> sycnAllRoleInfo_v11(ArrayList<RoleInfo> roles) {
        ArrayList<byte[]> frames = new ArrayList<>();
        if (roles == null || roles.isEmpty()) {
            frames.add(ScaleFrame.roleV11(0, 0, null));
            return frames;
        }
        for (int i = 0; i < roles.size(); i++) {
            frames.add(ScaleFrame.roleV11(i, roles.size(), roles.get(i)));
        }
        return frames;
    }

    /**
     * The current member for a v10 scale. birthday is "yyyy-MM-dd"; a part that is missing or not
     * a number is sent as 0.
     */
    public static byte[] syncRoleInfo_v10(int roleId, byte sex, byte height, String birthday) {
        int[] ymd = new int[3];
        if (birthday != null) {
            String[] parts = birthday.trim().split("\\D+");
            for (int i = 0; i < parts.length && i < 3; i++) {
                try {
                    ymd[i] = Integer.parseInt(parts[i]);
                } catch (NumberFormatException e) {
                    ymd[i] = 0;
                }
            }
        }
        return ScaleFrame.roleV10(roleId, sex, height, ymd[0], ymd[1], ymd[2]);
    }

    public static byte[] syncSelectedUserId(int roleId) {
        return ScaleFrame.selectUser(roleId);
    }

    public static byte[] sycnRetrieveHistoryData_v11() {
        return ScaleFrame.historyV11();
    }
}
